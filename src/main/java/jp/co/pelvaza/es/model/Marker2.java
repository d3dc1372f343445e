/*
 * Empty class with no fields or methods, usable only as a type.
 */
package jp.co.pelvaza.es.model;

public class Marker2 {

}
