package jp.co.pelvaza.es.model;

/**
 * Error detail of a server reply ("errorDetail" in the reply JSON). Filled by Gson; the fields
 * start as "" so a reply without the object still gives empty strings.
 */
public class ErrorDetail {
	/** エラーコード */
	private String errorCode = "";
	/** エラーメッセージ */
	private String errorMessage = "";

	/** エラーコード取得 */
	public String getErrorCode() {
		return errorCode;
	}
	/** エラーメッセージ取得 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
