/*
 * Reports the outcome of a call as a code, a message and an error detail, which default to empty
 * strings and a new ErrorDetail.
 */
package jp.co.pelvaza.es.common.dto;

import jp.co.pelvaza.es.model.ErrorDetail;

public class KMPFormFaceBasicInfoServiceOutDto {
	
	/** 応答コード */
	private String code = "";
	/** 応答メッセージ */
	private String message = "";
	/** エラー内容 */
	private ErrorDetail errorDetail = new ErrorDetail();
	
	
	/** コード取得 */
	public String getCode() {
		return code;
	}
	/** エラー内容取得 */
	public ErrorDetail getErrorDetail() {
		return errorDetail;
	}
	/** メッセージ取得 */
	public String getMessage() {
		return message;
	}
	
	
}
