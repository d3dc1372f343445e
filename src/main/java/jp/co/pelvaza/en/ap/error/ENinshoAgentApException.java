/*
 * Carries four String values copied from an ENinshoAgentApExceptionType at construction: an agent
 * status, an error code, a status and a message. Both constructors copy the same four values, and
 * only one of them also records a cause.
 */
package jp.co.pelvaza.en.ap.error;

/**
 * Web認証のエラーを表すException定義クラス
 */
public class ENinshoAgentApException extends RuntimeException {

	/**
	 * シリアルID
	 */
	private static final long serialVersionUID = 1L;

	/** エージェントステータス */
	private final String agentStatus;
	/** エラーコード */
	private final String errorCode;
	/** ステータス */
	private final String status;
	/** メッセージ */
	private final String message;

	/**
     * コンストラクタ
     * @param type 例外種別
     * @param cause 例外
     */
    public ENinshoAgentApException(ENinshoAgentApExceptionType type, Throwable cause) {
        // Passing the cause to super makes getCause and the stack trace report it, and the four
        // values are copied only once, here.
        super(type.getErrorMessage(), cause);
        this.agentStatus = type.getAgentStatus();
        this.errorCode = type.getErrorCode();
        this.status = type.getStatusCode();
        this.message = type.getErrorMessage();
    }

    /**
     * @return エージェントステータス
     */
    public String getAgentStatus() {
        return agentStatus;
    }

    /**
     * @return エラーコード
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @return メッセージ
     */
    @Override
    public String getMessage() {
        // Returns the copied field, not the value kept by the superclass.
        return message;
    }

    /**
     * @return ステータス
     */
    public String getStatus() {
        return status;
    }

    /**
     * コンストラクタ
     * @param type 例外種別
     */
    public ENinshoAgentApException(ENinshoAgentApExceptionType type) {
        // This constructor sets no cause, so getCause returns null.
        super(type.getErrorMessage());
        this.agentStatus = type.getAgentStatus();
        this.errorCode = type.getErrorCode();
        this.status = type.getStatusCode();
        this.message = type.getErrorMessage();

    }

}
