/*
 * Returns an access-key result: a random number, an access key and a nonce next to the code,
 * message and error detail, every string defaulting to empty and the error detail to a new
 * ErrorDetail.
 */
package jp.co.pelvaza.es.common.dto;

import jp.co.pelvaza.es.model.ErrorDetail;

public class MNPAccessKeyServiceOutDto {
	/** 応答コード */
	private String code = "";
	/** 応答メッセージ */
	private String message = "";
	/** エラー内容 */
	private ErrorDetail errorDetail = new ErrorDetail();
	/** ランダム番号 */
	private String randomNo = "";
	/** アクセスキー */
	private String accessKey = "";
	/** nonce */
	private String nonce = "";
	
	
	
	/** アクセスキー取得 */
	public String getAccessKey() {
		return accessKey;
	}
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
	/** nonce取得 */
	public String getNonce() {
		return nonce;
	}
	/** ランダム番号取得 */
	public String getRandomNo() {
		return randomNo;
	}
	
	
	
}
