/*
 * Serializable record of public and private key strings with a uuid and session id.
 */
package jp.co.norratro.furari.user

import java.io.Serializable

class KeyLine(
        val `public`:String,
        val `private`:String,
        val uuid:String,
        val sessionId:String
) : Serializable{
    private val serialVersionUID = 1L
}
