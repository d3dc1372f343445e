/*
 * Holds the result of a certificate check: a response code and message, an error detail object,
 * the other-user and verification fields, two online-service user codes and a state value, read
 * through getters only.
 */
package jp.co.pelvaza.es.common.dto;

import jp.co.pelvaza.es.model.ErrorDetail;

public class CertVerifyServiceOutDto {
	/** 応答コード */
	private String code = "";
	/** 応答メッセージ */
	private String message = "";
	/** エラー内容 */
	private ErrorDetail errorDetail = new ErrorDetail();
	/** その他利用者識別コード */
	private String otUserId = "";
	/** その他証明情報検証結果 */
	private String otSikoknsKeka = "";
	/** システム利用者識別コード【行政オンライン】 */
	private String eSUserId = "";
	/** 住民利用者識別コード【行政オンライン】 */
	private String eNUserId = "";
	/** 状態情報 */
	private String pgId = "";
	
	
	
	/** コード取得 */
	public String getCode() {
		// Every string field starts as an empty string and errorDetail as a new ErrorDetail, so on
		// a fresh instance none of these getters returns null.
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
	/** その他証明情報検証結果取得 */
	public String getOtSikoknsKeka() {
		return otSikoknsKeka;
	}
	/** その他利用者識別コード取得 */
	public String getOtUserId() {
		return otUserId;
	}
	/** 状態情報取得 */
	public String getPgId() {
		return pgId;
	}
	/**
	 * 住民利用者識別コード【行政オンライン】取得
	 * @return String 住民利用者識別コード【行政オンライン】
	 */
	public String geteNUserId() {
		return eNUserId;
	}
	/**
	 * システム利用者識別コード【行政オンライン】取得
	 * @return String システム利用者識別コード【行政オンライン】
	 */
	public String geteSUserId() {
		return eSUserId;
	}
	
	
	
}
