/*
 * Read-only holder whose flag and coordinates are strings, each defaulting to empty.
 */
package jp.co.norratro.furari.map

class MapModel (
    val stampedFlag: String = "",
    val checkPointName: String = "",
    val latitude: String = "",
    val longitude: String = ""
){
}
