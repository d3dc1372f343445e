package jp.co.pelvaza.es.model;

/**
 * Application values kept after login: app code, and the e-shisho and EN user ids set by card
 * authentication. The ids stay null until authentication stores them.
 */
public class AppInfo {
	/** アプリコード */
	private String appCode;
	/** e支所利用者ID */
	private String esUserId;
	/** EN利用者ID */
	private String enUserId;

	/**
	 * appCode is null until setAppCode is called. No setter here checks its value.
	 */
	public String getAppCode() {
		return appCode;
	}
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}
	public String getEsUserId() {
		return esUserId;
	}
	public void setEsUserId(String esUserId) {
		this.esUserId = esUserId;
	}
	public String getEnUserId() {
		return enUserId;
	}
	public void setEnUserId(String enUserId) {
		this.enUserId = enUserId;
	}
}
