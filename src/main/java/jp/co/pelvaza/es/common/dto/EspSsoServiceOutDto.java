package jp.co.pelvaza.es.common.dto;

import jp.co.pelvaza.es.model.ErrorDetail;

/**
 * SSO result. All Strings default to "" and the error detail defaults to a new object, so callers
 * can read them without a null check.
 */
public class EspSsoServiceOutDto {
	/** 応答コード */
	private String code = "";
	/** 応答メッセージ */
	private String message = "";
	/** エラー内容 */
	private ErrorDetail errorDetail = new ErrorDetail();
	/** システム利用者識別コード【行政オンライン】 */
	private String eSUserId = "";
	/** 住民利用者識別コード【行政オンライン】 */
	private String eNUserId = "";
	/** サービスプロバイダ情報 */
	private String spm = "";
	/** 測定番号 */
	private String measNo = "";
	/** 状態情報 */
	private String pgId = "";
	
	
	
	/** コード取得 */
	public String getCode() {
		return code;
	}
	/** エラー内容取得 */
	public ErrorDetail getErrorDetail() {
		// Returns the live object, not a copy.
		return errorDetail;
	}
	/** 測定番号取得 */
	public String getMeasNo() {
		return measNo;
	}
	/** メッセージ取得 */
	public String getMessage() {
		return message;
	}
	/** 状態情報取得 */
	public String getPgId() {
		return pgId;
	}
	/** サービスプロバイダ情報取得 */
	public String getSpm() {
		return spm;
	}
	/**
	 * 住民利用者識別コード【行政オンライン】取得
	 * @return String 住民利用者識別コード【行政オンライン】
	 */
	public String geteNUserId() {
		// The lower-case e after "get" follows the field name eNUserId.
		return eNUserId;
	}
	/**
	 * システム利用者識別コード【行政オンライン】取得
	 * @return String システム利用者識別コード【行政オンライン】
	 */
	public String geteSUserId() {
		// The lower-case e after "get" follows the field name eSUserId.
		return eSUserId;
	}
	
	
	
}
