/*
 * Carries the measurer and state strings that an access-key request needs, set once by the
 * constructor.
 */
package jp.co.pelvaza.es.common.dto;

public class MNPAccessKeyServiceInDto {
	/** 測定者情報 */
	private String stateParamSb;
	/** 状態情報 */
	private String stateParam;
	
	
	public MNPAccessKeyServiceInDto(
			String stateParamSb, String stateParam) {
		this.stateParamSb = stateParamSb;
		this.stateParam = stateParam;
	}
}
