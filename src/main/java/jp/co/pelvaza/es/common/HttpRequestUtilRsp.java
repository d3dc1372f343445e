/*
 * Holds one HTTP response as three strings, a cookie, a CSRF token and the body, set together by
 * the constructor and each replaceable later through its setter.
 */
package jp.co.pelvaza.es.common;

/**
 * 応答格納クラス
 *
 */
public class HttpRequestUtilRsp {
	/** cookie */
	private String cookie;
	/** csrfToken */
	private String csrfToken;
	/** body */
	private String body;
	
	/** コンストラクタ */
	public HttpRequestUtilRsp(String inCookie, String inCsrfToken, String inBody) {
		// Stores the arguments as given, with no checks, so null or empty values pass straight
		// through to the getters.
		cookie = inCookie;
		csrfToken = inCsrfToken;
		body = inBody;
	}
	
	/** ボディの取得 */
	public String getBody() {
		return body;
	}
	/** クッキーの取得 */
	public String getCookie() {
		return cookie;
	}
	/** csrfTokenの取得 */
	public String getCsrfToken() {
		return csrfToken;
	}
	
	/** ボディの設定 */
	public void setBody(String inBody) {
		body = inBody;
	}
	/** クッキーの設定 */
	public void setCookie(String inCookie) {
		cookie = inCookie;
	}
	/** csrfTokenの設定 */
	public void setCsrfToken(String inCsrfToken) {
		this.csrfToken = inCsrfToken;
	}
	
	
	
}
