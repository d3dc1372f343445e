package jp.co.pelvaza.en.ap.utilty;

/**
 * ユーティリティクラス
 * 
 */
public class Utilty {

    /**
     * コンストラクタを隠蔽
     */
    private Utilty() {
    }

    /**
     * 性別を変換する
     * 
     * @param str 性別文字列
     * @return 性別
     * @throws ENinshoAgentApException 想定外の性別が指定された場合
     */
    public static String convertSeibetsu(String str) {

        // Delegates to UtiltyCore; only "1", "2" and "3" are accepted, anything else, including
        // null, throws.
        return UtiltyCore.toGenderName(str);
    }

    /**
     * 西暦の誕生日を和暦表記に変換する
     * 
     * @param str 生年月日文字列
     * @return 和暦表記の誕生日
     * @throws ENinshoAgentApException 生年月日の日付書式が正しくない場合
     * @throws ENinshoAgentApException 基準日よりも小さい日付の場合
     */
    public static String convertSeirekiBirth(String str) {

        // Input is nine characters: one leading character is dropped and the remaining yyyyMMdd
        // must be a real date not before CommonConstants.BASE_DATE.
        return UtiltyCore.toSeirekiBirthText(str);
    }

    /**
     * 和暦を西暦に変換する。
     * 
     * @param str 和暦
     * @return 西暦
     */
    public static String convertWarekiToSeireki(String str) {

        // Returns an empty string, not an exception, when the input is not a seven-digit era code
        // plus yymmdd.
        return UtiltyCore.warekiToSeireki(str);
    }

    /**
     * 勤務先企業コード(欧文)をチェックする
     * 
     * @param kaishaCodeYb 勤務先企業コード
     * @throws ENinshoAgentApException 企業コードの桁数が超過している場合
     * @throws ENinshoAgentApException 企業コードに使用禁止文字が含まれている場合
     */
    public static void validateKaishaCodeYb(String kaishaCodeYb) {

        UtiltyCore.validateKaishaCodeYb(kaishaCodeYb);
    }

    /**
     * 個人コードをチェックする
     * 
     * @param kojinCd 個人コード
     * @throws ENinshoAgentApException 個人コードが空文字の場合
     * @throws ENinshoAgentApException 個人コードが21文字以上の場合
     * @throws ENinshoAgentApException 個人コードに英数字以外が含まれる場合
     */
    public static void validateKojinCode(String kojinCd) {

        // Unlike the Yb validators, an empty code is rejected here; null throws
        // NullPointerException from the length check.
        UtiltyCore.validateKojinCode(kojinCd);
    }

    /**
     * 個人コード(欧文)をチェックする
     * 
     * @param kojinCodeYb 個人コード
     * @throws ENinshoAgentApException 個人コードの桁数が超過している場合
     * @throws ENinshoAgentApException 個人コードに使用禁止文字が含まれている場合
     */
    public static void validateKojinCodeYb(String kojinCodeYb) {

        UtiltyCore.validateKojinCodeYb(kojinCodeYb);
    }

    /**
     * 生年月日を検証する。
     * 
     * @param seinenYmd 生年月日
     * @throws Exception 生年月日の日付書式が正しくない場合
     */
    public static void validateSeinenYmd(String seinenYmd) {

        // The converted yyyyMMdd string is discarded; only the exceptions matter to callers.
        UtiltyCore.parseSeinenYmd(seinenYmd);
    }

    /**
     * 組織(部課)コードをチェックする
     * 
     * @param soshikiCode 組織(部課)コード
     * @throws Exception 組織(部課)コードの桁数が超過している場合
     * @throws Exception 組織(部課)コードに使用禁止文字が含まれている場合
     */
    public static void validateSoshikiCode(String soshikiCode) {

        UtiltyCore.validateSoshikiCode(soshikiCode);
    }
}
