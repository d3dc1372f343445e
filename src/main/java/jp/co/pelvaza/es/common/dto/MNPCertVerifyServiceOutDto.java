/*
 * Returns a certificate check result with the other-user code and verification result alongside
 * code, message and error detail; it is the plain result type without the online user codes and
 * state value, and every field starts non-null.
 */
package jp.co.pelvaza.es.common.dto;

import jp.co.pelvaza.es.model.ErrorDetail;

public class MNPCertVerifyServiceOutDto {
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
	/** その他証明情報検証結果取得 */
	public String getOtSikoknsKeka() {
		return otSikoknsKeka;
	}
	/** その他利用者識別コード取得 */
	public String getOtUserId() {
		return otUserId;
	}
	
	
}
