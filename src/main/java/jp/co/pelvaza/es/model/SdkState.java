package jp.co.pelvaza.es.model;

/**
 * State of the SDK between calls: the server session, the application values and the mock flag.
 * The constructor creates the session and app info, so their getters never return null.
 */
public class SdkState {
	private SessionInfo session;
	private AppInfo appInfo;
	private boolean mock;

	public SdkState() {
		session = new SessionInfo();
		appInfo = new AppInfo();
		mock = false;
	}

	public SessionInfo getSession() {
		return session;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public boolean isMock() {
		return mock;
	}

	public void setMock(boolean mock) {
		this.mock = mock;
	}
}
