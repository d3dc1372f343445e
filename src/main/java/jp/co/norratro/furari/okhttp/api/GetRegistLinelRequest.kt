/*
 * Holds only file-private constants for the LINE auth URL endpoint and its response keys.
 */
package jp.co.norratro.furari.okhttp.api

private const val API = "api/user/get_line_auth_url"

private const val GET_RESULT = "result"
private const val GET_URL = "url"
