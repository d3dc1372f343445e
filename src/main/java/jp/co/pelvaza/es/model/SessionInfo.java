package jp.co.pelvaza.es.model;

/**
 * Server session of the SDK: base URL (scheme://host of the login URL), cookie and CSRF token.
 */
public class SessionInfo {
	/** ベースURL */
	private String baseUrl = "";
	/** クッキー */
	private String cookie = "";
	/** CSRFトークン */
	private String csrfToken = "";

	public String getBaseUrl() {
		return baseUrl;
	}
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	public String getCookie() {
		return cookie;
	}
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
	public String getCsrfToken() {
		return csrfToken;
	}
	public void setCsrfToken(String csrfToken) {
		this.csrfToken = csrfToken;
	}
}
