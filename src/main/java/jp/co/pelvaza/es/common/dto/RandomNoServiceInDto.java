/*
 * Declares an input type with no data; its only constructor takes no arguments.
 */
package jp.co.pelvaza.es.common.dto;

public class RandomNoServiceInDto {

	public RandomNoServiceInDto() {
	}
}
