/*
 * Groups the keys that identify one measurement, namely the project, measurement and municipality
 * numbers plus a condition, with the measurer and state strings, all assigned once in the
 * constructor.
 */
package jp.co.pelvaza.es.common.dto;

public class FormStateParamServiceInDto {
	/** プロジェクト番号	 */
	private String projectNo;
	/** 測定番号 */
	private String measNo;
	/** 自治体番号 */
	private String municipalityNo;
	/** 状態条件 */
	private String condition;
	/** 測定者情報 */
	private String stateParamSb;
	/** 状態情報 */
	private String stateParam;
	
	
	public FormStateParamServiceInDto(
			String projectNo, String measNo, String municipalityNo,
			String condition, String stateParamSb, String stateParam) {
		this.projectNo = projectNo;
		this.measNo = measNo;
		this.municipalityNo = municipalityNo;
		this.condition = condition;
		this.stateParamSb = stateParamSb;
		this.stateParam = stateParam;
	}
}
