/*
 * Holds the endpoint, reply keys and post key for a login-start request, plus the MD5 hash name
 * and an RSA PKCS#1 cipher transformation.
 */
package jp.co.norratro.furari.okhttp.api

// ログインセッションの開始
private const val API = "api/auth/login_start"
private const val GET_ENCRYPTED = "encrypted"
private const val GET_RESULT = "result"
private const val GET_SESSION_ID = "session_id"
private const val HASH_ALGORITHM = "MD5"
private const val HASH_SUBSTITUTE = "wahaha"
private const val HASH_TRANSFORMATION = "RSA/ECB/PKCS1Padding"
private const val POST_UUID = "unique_user_id"
