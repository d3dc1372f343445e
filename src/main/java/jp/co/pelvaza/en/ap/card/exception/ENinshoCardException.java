package jp.co.pelvaza.en.ap.card.exception;

/**
 * 共通例外(RuntimeException)
 */
 
public class ENinshoCardException extends RuntimeException {
	/**
	 * Fields are copied from the type at construction; the exception keeps no link back to the
	 * type afterwards.
	 */
	private static final long serialVersionUID = 1L;
	
	/** ステータスコード **/
	private final String statusCode;

	/** エラーコード **/
	private final int errorCode;

	/** 詳細 **/
	private final String detail;
	
	/** メッセージ **/
	private final String message;

	/**
	 * コンストラクタ。
	 *
	 * @param type
	 * @param e
	 */

	public ENinshoCardException(ENinshoCardExceptionType type, Throwable e) {
		initCause(e);
		this.statusCode = type.getStatusCode();
		this.errorCode = type.getErrorCode();
		this.detail = type.getDetail();
		this.message = type.getMsg();
	}

	/**
	 * コンストラクタ。
	 *
	 * @param type
	 */

	public ENinshoCardException(ENinshoCardExceptionType type) {
		this.statusCode = type.getStatusCode();
		this.errorCode = type.getErrorCode();
		this.detail = type.getDetail();
		this.message = type.getMsg();
	}
	
	/**
	 * コンストラクタ。
	 */

	public ENinshoCardException(String statusCode, int errorCode, String detail, String message) {
		// Values are stored as given; null detail or message is kept and returned unchanged.
		this.statusCode = statusCode;
		this.errorCode = errorCode;
		this.detail = detail;
		this.message = message;
	}
	/**
	 *  詳細を取得します。
	 *
	 * @return String  detail
	 */
	
	public String getDetail() {
		return detail;
	}

	/**
	 *  エラーコードを取得します。
	 *
	 * @return int errorCode
	 */
	
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 *  メッセージを取得します。
	 *
	 * @return String message
	 */
	
	@Override
	public String getMessage() {
		// Returns the stored message, never the RuntimeException one, which stays null since super
		// is called with no arguments.
		return message;
	}

	/**
	 *  ステータスコードを取得します。
	 *
	 * @return String statusCode
	 */
	
	public String getStatusCode() {
		return statusCode;
	}


}
