/*
 * Starts a login request as soon as it is constructed, posting the device's unique user id to the
 * login-start endpoint. The response handler stores the returned session id on Device. It then
 * decrypts the encrypted field of the result with RSA, using the private key from the injected
 * KeyGenerator, and reports the MD5 of the plaintext as lowercase hex to the Listener. Any failure
 * along that path is sent through PostErrorLogRequest with the step marker. Once that log call
 * succeeds, the Listener still receives a fixed string instead of a digest.
 */
package jp.co.norratro.furari.okhttp.api

import android.content.Context
import android.util.Base64

import java.security.MessageDigest

import javax.crypto.Cipher

import jp.co.norratro.furari.okhttp.Request
import jp.co.norratro.furari.user.Device
import jp.co.norratro.furari.user.KeyGenerator

import okhttp3.FormBody

import org.json.JSONObject

private const val API = "api/auth/login_start"
private const val POST_UNIQUE_USER_ID = "unique_user_id"
private const val GET_SESSION_ID = "session_id"
private const val GET_RESULT = "result"
private const val GET_ENCRYPTED = "encrypted"

class GetEncypterdRequest(private val context: Context?, private val keyGenerator: KeyGenerator, private val listener: Listener) {

    interface Listener {
        fun onSuccess(hash: String)
    }

    init {
        Request(context, API, post(), listener())
    }

    private fun post(): FormBody {
        return FormBody.Builder()
            .add(POST_UNIQUE_USER_ID, Device.uuid)
            .build()
    }

    private fun listener(): Request.Listener {
        return object : Request.Listener {
            override fun onSuccess(responseObject: JSONObject) {
                // Step marker sent with the error log to show where decryption failed
                var telephoneNumber = "1"
                val s = StringBuilder()
                try {
                    // Saved before any decryption step, so the session id stays set on Device even
                    // if a later step throws.
                    Device.sessionId = responseObject.getString(GET_SESSION_ID)

                    telephoneNumber = "2"
                    val privateKey = keyGenerator.getPrivateKey_2()

                    telephoneNumber = "3"
                    val result = responseObject.getJSONObject(GET_RESULT)

                    telephoneNumber = "4"
                    val encrypted = result.getString(GET_ENCRYPTED)

                    telephoneNumber = "5"
                    val encData = Base64.decode(encrypted, Base64.DEFAULT or Base64.NO_PADDING)

                    telephoneNumber = "6"
                    val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")

                    telephoneNumber = "7"
                    cipher.init(Cipher.DECRYPT_MODE, privateKey)

                    telephoneNumber = "8"
                    val md = MessageDigest.getInstance("MD5")

                    telephoneNumber = "9"
                    // doFinal yields the decrypted plaintext, which is hashed rather than kept, so
                    // the Listener only ever sees the digest.
                    md.update(cipher.doFinal(encData))

                    telephoneNumber = "10"
                    val results = md.digest()

                    telephoneNumber = "11"
                    // Each digest byte becomes two hex digits, high nibble first. For byte -1
                    // (0xFF), -1 shr 4 and 0xf gives 15 and -1 and 0xf gives 15, producing "ff". A
                    // 16-byte MD5 therefore becomes 32 characters.
                    for (result1 in results) {
                        s.append(Character.forDigit(result1.toInt() shr 4 and 0xf, 16))
                        s.append(Character.forDigit(result1.toInt() and 0xf, 16))
                    }

                } catch (throwable: Throwable) {
                    // The Listener is called only if the error-log post succeeds, and the return
                    // keeps any partially built hex from being delivered.
                    val msg = "GetEncypterdRequest.listener(): " + throwable.toString()
                    PostErrorLogRequest(context, telephoneNumber, msg, object : PostErrorLogRequest.Listener {
                        override fun onSuccess() {
                            listener.onSuccess("wahaha")
                        }
                    })
                    return
                }

                val hash = s.toString()
                listener.onSuccess(hash)
            }
        }
    }
}
