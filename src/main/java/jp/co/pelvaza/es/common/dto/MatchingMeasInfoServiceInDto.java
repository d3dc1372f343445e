/*
 * Holds the project, measurement and municipality numbers and a condition string, the same four
 * leading fields as the form state input, stored unchecked by the constructor.
 */
package jp.co.pelvaza.es.common.dto;

public class MatchingMeasInfoServiceInDto {
	/** プロジェクト番号 */
	private String projectNo;
	/** 測定番号 */
	private String measNo;
	/** 自治体番号 */
	private String municipalityNo;
	/** 状態条件 */
	private String condition;
	
	
	public MatchingMeasInfoServiceInDto(
			String projectNo, String measNo, String municipalityNo,
			String condition) {
		this.projectNo = projectNo;
		this.measNo = measNo;
		this.municipalityNo = municipalityNo;
		this.condition = condition;
	}
}
