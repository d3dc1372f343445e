/*
 * Returns one measurement record as a MeasMajorDto together with code, message and error detail;
 * the record is created up front with its no-argument constructor, so getMeasMajorDto is non-null
 * on a fresh instance.
 */
package jp.co.pelvaza.es.common.dto;

import jp.co.pelvaza.es.model.ErrorDetail;
import jp.co.pelvaza.es.model.MeasMajorDto;

public class MatchingMeasInfoServiceOutDto {
	/** 応答コード */
	private String code = "";
	/** 応答メッセージ */
	private String message = "";
	/** エラー内容 */
	private ErrorDetail errorDetail = new ErrorDetail();
	/** 測定情報 */
	private MeasMajorDto measMajorDto = new MeasMajorDto();
	
	
	/** コード取得 */
	public String getCode() {
		return code;
	}
	/** エラー内容取得 */
	public ErrorDetail getErrorDetail() {
		return errorDetail;
	}
	/** 測定情報取得 */
	public MeasMajorDto getMeasMajorDto() {
		return measMajorDto;
	}
	/** メッセージ取得 */
	public String getMessage() {
		return message;
	}
	
	
}
