package jp.co.pelvaza.en.ap.model;

/**
 * 接続情報: session cookie, CSRF token (ctt) and base URL of the EN server. The auth start
 * delivers the cookie as "ssngcm" and the base URL as "uhd"; the agent stores them through
 * setSessionCookie and setUhd, and ApiClient reads them as the cookie and base URL, so each pair
 * of names shares one field.
 */
public class ClientInfo {

    /** Cookie */
    private String cookie;
    /** CSRFトークン */
    private String csrfToken;
    /** ベースURL */
    private String baseUrl;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * getCookie and getSessionCookie, and likewise setCookie and setSessionCookie, all use the
     * single cookie field. A value stored under one name is read under the other.
     */
    public String getSessionCookie() {
        return cookie;
    }

    public void setSessionCookie(String sessionCookie) {
        this.cookie = sessionCookie;
    }

    public String getCsrfToken() {
        return csrfToken;
    }

    public void setCsrfToken(String csrfToken) {
        this.csrfToken = csrfToken;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Overwrites the same baseUrl as setBaseUrl, so whichever of the two runs last wins.
     */
    public void setUhd(String uhd) {
        this.baseUrl = uhd;
    }
}
