/*
 * Returns a random number string along with code, message and error detail; every field starts
 * initialised, so a fresh instance yields empty strings and a non-null ErrorDetail.
 */
package jp.co.pelvaza.es.common.dto;

import jp.co.pelvaza.es.model.ErrorDetail;

public class RandomNoServiceOutDto {
	/** 応答コード */
	private String code = "";
	/** 応答メッセージ */
	private String message = "";
	/** エラー内容 */
	private ErrorDetail errorDetail = new ErrorDetail();
	/** ランダム番号 */
	private String randomNo = "";
	
	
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
	/** ランダム番号取得 */
	public String getRandomNo() {
		return randomNo;
	}
	
	
	
}
