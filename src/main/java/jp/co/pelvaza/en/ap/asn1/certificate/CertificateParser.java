/*
 * Converts between byte arrays and text forms (uppercase hex, UTF-8 text decoded from hex, Base64
 * without line breaks, Gson JSON) and slices or joins byte arrays. The methods are independent and
 * share only the read-only hex digit table.
 */
package jp.co.pelvaza.en.ap.asn1.certificate;

import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 証明書・バイト列の変換共通処理 (hex, Base64, byte concatenation, JSON).
 */
public class CertificateParser {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * バイト列を16進文字列(大文字)へ変換する
     */
    public String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The shift sign-extends negative bytes, so the mask keeps only the high nibble; e.g.
            // 0xA5 gives 10 then 5, appended as "A5".
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 16進文字列をUTF-8文字列へ変換する (null stays null)
     */
    public String hexToString(String hex) {
        if (hex == null) {
            return null;
        }
        // An odd-length input silently drops its last character, and a non-hex pair makes parseInt
        // throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * バイト列を連結する
     */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * offsetからlengthバイトを切り出す
     */
    public byte[] copyRange(byte[] data, int offset, int length) {
        // Reading past the end of data pads the result with zero bytes; an offset beyond the array
        // or a negative length throws.
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    /**
     * 文字列(UTF-8)をBase64(改行なし)でエンコードしたバイト列を返す
     */
    public static byte[] base64Encode(String text) {
        return Base64.encode(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * オブジェクトをJSON文字列にする
     */
    public String toJson2(Object object) {
        return new Gson().toJson(object);
    }
}
