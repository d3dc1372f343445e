/*
 * Wraps a single string value in a Serializable class for Java serialization.
 */
package jp.co.norratro.furari.user

import java.io.Serializable

class UUID(val number:String):Serializable{
    private val serialVersionUID = 1L
}
