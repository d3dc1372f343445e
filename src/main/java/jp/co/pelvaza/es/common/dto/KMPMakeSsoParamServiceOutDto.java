/*
 * Returns the pieces needed to build a single sign-on call: a URL and seven parameters named like
 * the fields of the sign-on request input, beside the usual code, message and error detail.
 */
package jp.co.pelvaza.es.common.dto;

import jp.co.pelvaza.es.model.ErrorDetail;

public class KMPMakeSsoParamServiceOutDto {
	
	/** 応答コード */
	private String code = "";
	/** 応答メッセージ */
	private String message = "";
	/** エラー内容 */
	private ErrorDetail errorDetail = new ErrorDetail();
	/** URL取得 */
	private String url = "";
	/** システム識別コード */
	private String sfn = "";
	/** 債権者識別コード */
	private String ric = "";
	/** 鍵種別 */
	private String ked = "";
	/** 暗号化パラメータ情報 */
	private String epr = "";
	/** Initialization Vector */
	private String itv = "";
	/** 検証情報 */
	private String hav = "";
	/** サービスプロバイダ情報 */
	private String spm = "";

	
	
	/** コード取得 */
	public String getCode() {
		// All ten string fields start empty and errorDetail starts as a new ErrorDetail, so these
		// getters return non-null values on a fresh instance.
		return code;
	}


	/** エラー内容取得 */
	public ErrorDetail getErrorDetail() {
		return errorDetail;
	}
	
	
	/** 鍵種別取得 */
	public String getKed() {
		return ked;
	}
	
	
	/** メッセージ取得 */
	public String getMessage() {
		return message;
	}


	/** 債権者識別コード取得 */
	public String getRic() {
		return ric;
	}


	/** システム識別コード取得 */
	public String getSfn() {
		return sfn;
	}


	/** サービスプロバイダ情報取得 */
	public String getSpm() {
		return spm;
	}
	/** 暗号化パラメータ情報取得 */
	public String getEpr() {
		return epr;
	}
	/** URL取得 */
	public String getUrl() {
		// The URL is kept apart from the seven sign-on parameters, which share their names with
		// the fields of the sign-on request input.
		return url;
	}
	/** Initialization Vector取得 */
	public String getItv() {
		return itv;
	}
	/** 検証情報取得 */
	public String getHav() {
		return hav;
	}
	

}
