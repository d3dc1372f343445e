/*
 * Checks and converts personal-data strings: gender codes to labels, nine-character birth dates to
 * Japanese era text, seven-digit era dates to Western dates, plus length and character checks for
 * several codes. Each failure is thrown as an ENinshoAgentApException, with its own type for each
 * rule. parseSeinenYmd is the shared date gate: toSeirekiBirthText runs it first, so format and
 * base-date errors surface before any era work. The code validators share isAsciiAlphanumeric, and
 * no member keeps state between calls.
 */
package jp.co.pelvaza.en.ap.utilty;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.pelvaza.en.ap.common.CommonConstants;
import jp.co.pelvaza.en.ap.error.ENinshoAgentApException;
import jp.co.pelvaza.en.ap.error.ENinshoAgentApExceptionType;

/**
 * The package-private members toGenderName, toSeirekiBirthText and parseSeinenYmd are reached from
 * outside the package through Utilty, which sits in the same package.
 */
public class UtiltyCore
{
    /**
     * 性別文字列チェックと変換
     * @param str 性別文字列
     * @return 性別
     * @throws ENinshoAgentApException 想定外の性別が指定された場合
     */
    static String toGenderName(String str)
    {
        // Only the exact strings "1", "2" and "3" pass; null, " 1" or "01" all throw AW030012,
        // because equals is called on the literal and never on str.
        if(!(    "1".equals(str) ||
                 "2".equals(str) ||
                 "3".equals(str)))
        {
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030012);
        }

        if ("1".equals(str))
        {
            return "男";
        }
        else if ("2".equals(str))
        {
            return "女";
        }
        else
        {
            // Reached only for "3", since every other value was rejected above.
            return "不明";
        }
    }

    /**
     * 和暦表記の誕生日の作成
     * @param str 生年月日文字列
     * @return 和暦表記の誕生日
     * @throws ENinshoAgentApException 生年月日の日付書式が正しくない場合
     * @throws ENinshoAgentApException 基準日よりも小さい日付の場合
     */
    static String toSeirekiBirthText(String str)
    {
        // 生年月日の取得・検証
        String seinenYmd = parseSeinenYmd(str);
        // Any NumberFormatException here maps to AE050010, a different type from the AW0300xx
        // errors that parseSeinenYmd raises.
        try {
            StringBuilder text = new StringBuilder();
            int year = Integer.parseInt(seinenYmd.substring(0, 4));
            int month = Integer.parseInt(seinenYmd.substring(4, 6));
            int day = Integer.parseInt(seinenYmd.substring(6, 8));
            // Reading the whole date as one number lets the era be picked by plain integer
            // comparison against each era's last day.
            int ymd = Integer.parseInt(seinenYmd);
            // 元号の設定
            if( ymd <= 19120729 ){
                // Each offset is the Western year before the era's first year, so subtracting it
                // gives the era year; toSeirekiYear uses the same offsets in the reverse
                // direction.
                year -= 1867;
                text.append("明治");
            } else if( ymd <= 19261224 ){
                year -= 1911;
                text.append("大正");
            } else if( ymd <= 19890107 ){
                year -= 1925;
                text.append("昭和");
            } else if( ymd <= 20190430 ){
                year -= 1988;
                text.append("平成");
            } else{
                year -= 2018;
                text.append("令和");
            }
            // 歴表記の設定
            if( year == 1 ){
                // Year 1 of an era is written as 元 instead of a digit; for example "119890108"
                // gives ymd 19890108, which is past the Shōwa limit, so the era is 平成 and 1989 −
                // 1988 = 1, producing 平成元年1月8日.
                text.append("元");
            } else{
                text.append(year);
            }
            // 月日の設定
            text.append("年");
            // Month and day are appended as ints, so leading zeros drop: 0108 becomes 1月8日.
            text.append(month);
            text.append("月");
            text.append(day);
            text.append("日");

            return text.toString();
        } catch ( NumberFormatException e ){
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AE050010);
        }

    }

    /**
     * 西暦変換
     * @param strWareki 和暦 
     * @return 西暦
     */
    public static String warekiToSeireki(String strWareki) {

        // 生年月日チェック-西暦変換 和暦形式の生年月日でない場合
        if (strWareki.length() != 7) {
            // 和暦形式でない場合は空文字を返す
            return "";
        }

        // 数値型かどうかチェック
        if (!strWareki.matches("[+-]?\\d*(\\.\\d+)?")){
            // The pattern allows digits with an optional sign or decimal part, so "4310430" passes
            // while any letter returns "".
            return "";
        }

        // 元号の番号が1～5以外なら空文字を返す
        int era = Integer.parseInt(strWareki.substring(0, 1));
        // The first digit selects the era, 1 to 5 as listed on toSeirekiYear; 0 and 6 to 9 give an
        // empty result.
        if( era < 1){
            return "";
        }
        if( era > 5){
            return "";
        }
        // 年を西暦変換
        int yearWareki = Integer.parseInt(strWareki.substring(1, 3));

        // Worked example: "4310430" gives era 4 and year 31, so 1988 + 31 = 2019, plus the
        // month-day "0430", giving "20190430".
        return toSeirekiYear(era, yearWareki) + strWareki.substring(3, 7);
    }

    /**
     * 半角英数字かどうかを判定します 空文字に対しては英数字と判定を行います。
     * @param checkStr チェック文字列。
     * @return 半角英数字の場合 true を返す。
     */
    public final static boolean isAsciiAlphanumeric(String checkStr) {

        // Empty input returns true, because there are no bytes to scan and the * pattern matches
        // the empty string.
        try {
            // UTF-8 is always available on a Java runtime, so the catch below exists only to
            // satisfy the checked exception.
            byte[] bytes = checkStr.getBytes("UTF-8");
            // 全角文字チェック
            for (int i = 0; i < bytes.length; i++) {
                // Every UTF-8 byte of a non-ASCII character has its top bit set, so a single such
                // byte is enough to reject the string, for example any full-width letter.
                int n = (int) bytes[i] & 0x80;
                if (n == 0x80) {
                    // 全角の場合falseを返す
                    return false;
                }
            }

            // 半角英数字チェック
            Pattern pattern = Pattern.compile("[A-Za-z0-9]*");
            // After the byte scan only ASCII remains, so the regex just rules out symbols and
            // spaces; "AB-1" fails here.
            Matcher matcher = pattern.matcher(checkStr);

            if (matcher.matches()) {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        return false;
    }

    /**
     * 勤務先企業コード(欧文)をチェックする
     * @param kaishaCodeYb 勤務先企業コード
     * @throws ENinshoAgentApException 企業コードの桁数が超過している場合
     * @throws ENinshoAgentApException 企業コードに使用禁止文字が含まれている場合
     */
    public static void validateKaishaCodeYb(String kaishaCodeYb) {

        // 勤務先企業コード(欧文)の桁数チェック
        if (kaishaCodeYb.length() > 13) {
            // 勤務先企業コード(欧文)の桁数が超過している場合
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030015);

        }
        // 勤務先企業コード(欧文)の英数字チェック
        if ("".equals(kaishaCodeYb) || isAsciiAlphanumeric(kaishaCodeYb)) {
            // 勤務先企業コード(欧文)が長さ0及び半角英数字の場合 
        } else {
            // 勤務先企業コード(欧文)に使用禁止文字が含まれている場合
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030016);
        }
        
    }

    /**
     * 個人コードをチェックする
     * @param kojinCd 個人コード
     * @throws ENinshoAgentApException 個人コードが空文字の場合
     * @throws ENinshoAgentApException 個人コードが21文字以上の場合
     * @throws ENinshoAgentApException 個人コードに英数字以外が含まれる場合
     */
    public static void validateKojinCode(String kojinCd) {

        // 個人コードの空文字チェック
        if ("".equals(kojinCd)) {
            // 個人コードが空文字の場合
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030021);
        }

        // 個人コードの桁数チェック
        if (kojinCd.length() > 20) {
            // 個人コードの桁数が超過している場合
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030019);
        }

        // 個人コードの英数字チェック
        if(isAsciiAlphanumeric(kojinCd)) {
            // 半角英数字の場合
        } else {
            // 個人コードに使用禁止文字が含まれている場合
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030020);
        }
    }

    /**
     * 個人コード(欧文)をチェックする
     * 
     * @param kojinCodeYb 個人コード
     * @throws Exception 個人コードの桁数が超過している場合
     * @throws Exception 個人コードに使用禁止文字が含まれている場合
     */
    public static void validateKojinCodeYb(String kojinCodeYb) {

        // 個人コード(欧文)の桁数チェック
        if (kojinCodeYb.length() > 2) {
            // 個人コード(欧文)の桁数が超過している場合
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030022);
        }
        // 個人コード(欧文)の英数字チェック
        if ("".equals(kojinCodeYb) || isAsciiAlphanumeric(kojinCodeYb)) {
            // 個人コード(欧文)が長さ0及び半角英数字の場合
        } else {
            // 個人コード(欧文)に使用禁止文字が含まれている場合
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030023);
        }
    }

    /**
     * 生年月日を検証し文字列型に変換する。
     * 
     * @param seinenYmd 生年月日
     * @return 生年月日(年月日)
     * @throws Exception 生年月日の日付書式が正しくない場合
     */
    static String parseSeinenYmd(String seinenYmd) {

        // nullチェック
        if (seinenYmd == null) {
            // nullは設定しないでね
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030007);
        }

        // 文字数が9文字のチェック
        if (seinenYmd.length() != 9) {
            // 生年月日の日付書式が正しくない場合
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030008);
        }

        // 生年月日を年月日形式に変換する。
        // 先頭1文字は除いて変換
        String strYYYYMMDD = seinenYmd.substring(1);

        // A new formatter is built on each call, and setLenient(false) below makes dates such as
        // 20230230 or month 13 fail instead of rolling over into the next month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            sdf.setLenient(false);
            sdf.parse(strYYYYMMDD);
        } catch (ParseException e) {
            // 生年月日の日付書式が正しくない場合
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030009);
        }

        // The eight digits are compared numerically with CommonConstants.BASE_DATE, and any
        // earlier date throws AW030010.
        BigDecimal seinenYmdBigDecimal = new BigDecimal(strYYYYMMDD.trim());
        // 基準日よりも小さい日付の場合
        if (seinenYmdBigDecimal.compareTo(CommonConstants.BASE_DATE) < 0) {
            // 基準日よりも小さい日付の場合
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030010);
        }

        // Returns the eight-character yyyyMMdd text without the leading character, for example
        // "119800115" becomes "19800115".
        return strYYYYMMDD;
    }

    /**
     * 組織(部課)コードをチェックする
     * @param soshikiCode 組織(部課)コード
     * @throws ENinshoAgentApException 組織(部課)コードの桁数が超過している場合
     * @throws ENinshoAgentApException 組織(部課)コードに使用禁止文字が含まれている場合
     */
    public static void validateSoshikiCode(String soshikiCode) {
        // 組織(部課)コードの桁数チェック
        if (soshikiCode.length() > 6) {
            // 組織(部課)コードの桁数が超過している場合
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030017);

        }
        // 組織(部課)コードの英数字チェック
        if ("".equals(soshikiCode) || isAsciiAlphanumeric(soshikiCode)) {
            // 組織(部課)コードが長さ0及び半角英数字の場合 
        } else {
            // 組織(部課)コードに使用禁止文字が含まれている場合
            throw new ENinshoAgentApException(ENinshoAgentApExceptionType.AW030018);
        }
    }

    /**
     * 元号の番号と和暦年から西暦年を求める
     * @param era 元号の番号(1:明治 2:大正 3:昭和 4:平成 5:令和)
     * @param yearWareki 和暦年
     * @return 西暦年
     */
    private static String toSeirekiYear(int era, int yearWareki) {
        int offset;
        switch (era) {
            case 1:
                offset = 1867;
                break;
            case 2:
                offset = 1911;
                break;
            case 3:
                offset = 1925;
                break;
            case 4:
                offset = 1988;
                break;
            case 5:
                offset = 2018;
                break;
            default:
                offset = 0;
                break;
        }
        // For example, era 3 and year 64 give 1925 + 64 = 1989.
        return String.valueOf(offset + yearWareki);
    }
}
