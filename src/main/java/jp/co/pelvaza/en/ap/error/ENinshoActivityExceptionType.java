/*
 * Defines seven fixed error kinds, each with an error code, a sub-code and a message, and every
 * constant gets an empty sub-code. getByCode maps a code string back to its constant by scanning
 * all seven in declaration order. Two kinds share the same message under the codes E0000002 and
 * W0000002.
 */
package jp.co.pelvaza.en.ap.error;

/**
 * ENinshoActivityExceptionType
 * エラー種別Enum定義
 */
public enum ENinshoActivityExceptionType {
    /* マイナポータルアプリ起動失敗        */
    MYNAPOAPP_STARTERROR("E0000001", "", "マイナポータルアプリの起動時に想定外のエラーが発生しました。"),
    /* マイナポータルアプリ レスポンスエラー */
    MYNAPO_RESULTINTENTERROR("E0000002", "", "マイナポータルアプリ側でシステムエラーが発生しました。詳細は補助コードを参照してください。"),
    /* マイナポータルアプリ 受領エラー */
    MYNAPO_INTENTERROR("E0000003", "", "マイナポータルアプリからの情報取得時に想定外のエラーが発生しました。"),
    /* マイナポータルアプリ 想定外のIntent応答エラー */
    MYNAPO_RECEIVEINTENTERROR("E0000004", "", "マイナポータルアプリから想定していないIntent応答が行われました。"),
    /* マイナポータルアプリ アクセス権限エラー */
    MYNAPO_ACCESSDENYERROR("E0000005", "", "マイナポータルアプリへのアクセス権がありません。正しくアクセス権を付与してください。"),
    /* パッケージ未インストールエラー */
    MYNAPOAPP_NOTINSTALLERROR("W0000001", "", "端末にマイナポータルアプリがインストールされていません。インストールの上、もう一度初めからお手続きください。"),
    /* マイナポータルアプリ レスポンスエラー(警告) */
    MYNAPO_RESULTINTENTERROR_W("W0000002", "", "マイナポータルアプリ側でシステムエラーが発生しました。詳細は補助コードを参照してください。");


    /** エラーコード */
    private String errorCode;
    /** エラーメッセージ */
    private String msg;
    /** マイナポータルアプリの補助コード */
    private String mynapoSubCode;

    /**
     * コンストラクタ(エラーコード・マイナポータルアプリの補助コード)
     * @param errorCode エラーコード
     * @param mynapoSubCode マイナポータルアプリの補助コード
     * @param msg エラーメッセージ
     */
    ENinshoActivityExceptionType(String errorCode, String mynapoSubCode, String msg) {
        // Values go through the public setters, so whatever is stored here can be replaced later.
        setErrorCode(errorCode);
        setMynapoSubCode(mynapoSubCode);
        setMsg(msg);
    }

    /**
     * エラー種別判定処理
     * @param code エラーコード
     * @return エラーコードENUM
     */
    public static ENinshoActivityExceptionType getByCode(String code) {
        // The comparison uses equals on each constant's code, so a null argument matches nothing;
        // for example, "W0000001" yields MYNAPOAPP_NOTINSTALLERROR.
        for (ENinshoActivityExceptionType type : values()) {
            if (type.getErrorCode().equals(code)) {
                return type;
            }
        }
        // Callers must handle null for any unknown code.
        return null;
    }

    /**
     * @return the errorCode
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @return メッセージ
     */
    public String getMsg() {
        return msg;
    }

    /**
     * マイナポータルアプリの補助コード
     * @return マイナポータルアプリの補助コード
     */
    public String getMynapoSubCode() {
        return mynapoSubCode;
    }

    /**
     * Each enum constant is a single shared instance, so calling this or the other setters changes
     * the value seen by every later reader in the process.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMynapoSubCode(String mynapoSubCode) {
        this.mynapoSubCode = mynapoSubCode;
    }
}
