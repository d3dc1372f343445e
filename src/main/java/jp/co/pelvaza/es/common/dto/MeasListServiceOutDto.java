/*
 * Returns a list of MeasInfo entries with code, message, error detail and a state value.
 */
package jp.co.pelvaza.es.common.dto;

import java.util.List;

import jp.co.pelvaza.es.model.ErrorDetail;
import jp.co.pelvaza.es.model.MeasInfo;

public class MeasListServiceOutDto {
	/** 応答コード */
	private String code = "";
	/** 応答メッセージ */
	private String message = "";
	/** エラー内容 */
	private ErrorDetail errorDetail = new ErrorDetail();
	/** 測定情報 */
	private List<MeasInfo> meas;
	/** 状態情報 */
	private String pgId = "";
	
	
	
	/** コード取得 */
	public String getCode() {
		return code;
	}
	/** エラー内容取得 */
	public ErrorDetail getErrorDetail() {
		return errorDetail;
	}
	/** 測定情報取得 */
	public List<MeasInfo> getMeas() {
		// Unlike the other fields, meas has no initial value, so on a fresh instance this returns
		// null rather than an empty list; check it before iterating.
		return meas;
	}
	/** メッセージ取得 */
	public String getMessage() {
		return message;
	}
	/** 状態情報取得 */
	public String getPgId() {
		return pgId;
	}
	
	
}
