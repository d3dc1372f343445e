package jp.co.pelvaza.en.ap.error;

/**
 * ENinshoActivityException
 * 例外定義
 */
public class ENinshoActivityException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    /** エラーコード */
    private final String errorCode;
    /** マイナポータルアプリの補助コード */
    private final String mynapoSubCode;
    /** エラーメッセージ */
    private final String message;

    /**
     * コンストラクタ
     * @param type エラー種別
     * @param cause 例外
     */
    public ENinshoActivityException(ENinshoActivityExceptionType type, Throwable cause) {
        initCause(cause);
        this.errorCode = type.getErrorCode();
        this.mynapoSubCode = type.getMynapoSubCode();
        this.message = type.getMsg();
    }

    /**
     * エラーコード取得
     * @return エラーコード
     */
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * マイナポータルアプリの補助コード
     * @return マイナポータルアプリの補助コード
     */
    public String getMynapoSubCode() {
        return mynapoSubCode;
    }

    /**
     * コンストラクタ
     * @param type エラー種別
     */
    public ENinshoActivityException(ENinshoActivityExceptionType type) {
        this.errorCode = type.getErrorCode();
        this.mynapoSubCode = type.getMynapoSubCode();
        this.message = type.getMsg();
    }

    /**
     * コンストラクタ<br>
     * 受け取ったコード・メッセージをそのまま利用する。
     * @param errorCode  エラーコード
     * @param mynapoSubCode マイナポータルアプリの補助コード
     * @param message エラーメッセージ
     */
    public ENinshoActivityException(String errorCode, String mynapoSubCode, String message) {
        this.errorCode = errorCode;
        this.mynapoSubCode = mynapoSubCode;
        this.message = message;
    }

}
