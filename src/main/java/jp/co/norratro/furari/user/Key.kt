/*
 * Serializable public/private key string pair that KeyGenerator writes and reads.
 */
package jp.co.norratro.furari.user

import java.io.Serializable

class Key(
        val publicKey:String,
        val privateKey:String
) : Serializable{
    private val serialVersionUID = 1L
}
