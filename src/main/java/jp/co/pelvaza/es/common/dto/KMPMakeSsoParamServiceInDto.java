/*
 * Declares an input type with no fields, so instances carry no data.
 */
package jp.co.pelvaza.es.common.dto;

public class KMPMakeSsoParamServiceInDto {
	
}
