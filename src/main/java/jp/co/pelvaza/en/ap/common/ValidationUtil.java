package jp.co.pelvaza.en.ap.common;

import java.util.regex.Pattern;

/**
 * 入力チェック共通処理. A null value fails every check.
 */
public class ValidationUtil {

    /** FQDN: dot-separated labels of letters, digits and inner hyphens, at most 253 characters. */
    private static final Pattern FQDN = Pattern.compile(
            "^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*$");

    /** Base64URL alphabet, without padding. */
    private static final Pattern BASE64URL = Pattern.compile("^[A-Za-z0-9_-]*$");

    /** Largest data the card signing accepts, in bytes. */
    private static final int MAX_CARD_SIGN_BYTES = 4096;

    /** Largest data handed to the MyNaPortal app for signing, in bytes. */
    private static final int MAX_SP_SIGN_BYTES = 65536;

    private ValidationUtil() {
    }

    /** 必須チェック(文字列): null or "" fails. */
    public static boolean validateRequired(String value) {
        return value != null && !value.isEmpty();
    }

    /** 必須チェック(バイト配列): null or empty fails. */
    public static boolean validateRequired(byte[] value) {
        return value != null && value.length > 0;
    }

    /** FQDN書式チェック */
    public static boolean validateFqdn(String value) {
        // Each label is 1 to 63 characters and may not start or end with a hyphen. An empty label
        // or a trailing dot fails, so "a..b" and "host." do not match.
        return value != null && FQDN.matcher(value).matches();
    }

    /** 英数字チェック ("" passes). */
    public static boolean validateAlphabetAndNumber(String value) {
        // The whole string must match, so one other character anywhere fails. Only ASCII letters
        // and digits count, not full-width ones.
        return value != null && value.matches("[0-9a-zA-Z]*");
    }

    /** 桁数チェック: length between min and max, both inclusive. */
    public static boolean validateRange(String value, int min, int max) {
        // Counts UTF-16 chars, not bytes or code points, so a character outside the BMP counts as
        // 2.
        return value != null && value.length() >= min && value.length() <= max;
    }

    /** Base64URL書式チェック ("" passes). */
    public static boolean validateBase64Url(String value) {
        return value != null && BASE64URL.matcher(value).matches();
    }

    /** バイト長チェック: byte length between min and max, both inclusive. */
    public static boolean validateRangeForBytes(byte[] value, int min, int max) {
        return value != null && value.length >= min && value.length <= max;
    }

    /** カード署名対象データのサイズチェック */
    public static boolean validateSizeForBytes(byte[] value) {
        // Empty data fails because the minimum is 1. 4096 bytes passes and 4097 fails.
        return validateRangeForBytes(value, 1, MAX_CARD_SIGN_BYTES);
    }

    /** マイナポータルアプリ署名対象データのサイズチェック */
    public static boolean validateSpSizeForBytes(byte[] value) {
        return validateRangeForBytes(value, 1, MAX_SP_SIGN_BYTES);
    }

    /** 署名対象データ種別チェック: "0" or "1". */
    public static boolean validateTypeForBytes(String value) {
        return "0".equals(value) || "1".equals(value);
    }
}
