/*
 * Converts data between several forms: objects to and from JSON through Gson, bytes to and from
 * unpadded Base64URL text, bytes to lowercase hex, full-width digits to ASCII digits, and byte
 * arrays through AES-GCM. encryptdata packs a random 12-byte IV, a 20-byte AAD and the ciphertext
 * with its tag into one array in that order, and decryptdata expects Base64URL text of that same
 * layout. The class keeps no mutable state, since each call builds its own digest and cipher.
 * Several methods report failure as null or an empty string instead of throwing, so callers must
 * check their results.
 */
package jp.co.pelvaza.en.ap.logic;

import android.util.Base64;

import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ConvertLogic {

    /** GCM認証タグ長(バイト) */
    private static final int GCM_AUTH_TAG_LENGTH = 16;
    /** GCM IV長(バイト) */
    private static final int GCM_IV_LENGTH = 12;
    /** 鍵生成用ソルト */
    private static final String JNLPSOLT = "YOUR_JNLP_SALT";
    /** AAD長(バイト) */
    private static final int AAD_LENGTH = 20;
    /** ハッシュを半分にするための除数 */
    private static final int NUMBER_OF_HALF = 2;
    /** 16進数変換用の文字テーブル */
    private static final char[] HEX = { '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * 暗号化に用いるKEYを作成するAPI
     * @return 作成したKEY
     */
    private Key makeKey() {
        Key key = null;
        try {
            // SHA-256のダイジェストを生成
            MessageDigest md;
            // ソルトをSHA-256形式のバイト列に変換
            md = MessageDigest.getInstance("SHA-256");
            // SHA-256 yields 32 bytes, and the first 32 / 2 = 16 become a 128-bit AES key; because
            // the input is a fixed constant, every call returns the same key.
            byte md5[] = md.digest(JNLPSOLT.getBytes());

            // バイト列の前半を取り出す
            byte[] hashKey = Arrays.copyOfRange(md5, 0,
                    md5.length / NUMBER_OF_HALF);
            // KEYを作成
            key = new SecretKeySpec(hashKey, "AES");
        } catch (NoSuchAlgorithmException e) {
            // A missing SHA-256 provider makes this method return null instead of throwing.
            return key;
        }
        return key;
    }

    /**
     * 全角数字を半角数字に変換
     * @param s 文字列
     * @return 変換した文字列
     */
    public String changeNumFullToHalf(String s) {
        if (s == null) {
            return null;
        }
        char c;
        // strをStringBuilderのインスタンスに変換
        StringBuilder s2 = new StringBuilder(s);
        int len = s2.length();

        // 全角の半角変換処理
        for (int i = 0; i < len; i++) {
            c = s2.charAt(i);
            // Only U+FF10 to U+FF19 change, and subtracting 65248 maps them onto '0' to '9':
            // U+FF13 (65299) becomes 51, which is '3'; other characters pass through unchanged.
            if (c >= '\uff10' && c <= '\uff19') {
                s2.setCharAt(i, (char) (c - 65248));
            }
        }
        return s2.toString();
    }

    /**
     * jsonに変換する
     * @param obj
     * @return jsonに変換された文字列
     */
    public String convert(Object obj) {
        return new Gson().toJson(obj);
    }

    /**
     * Base64URLデコード
     * @param base64String Base64URL文字列
     * @return デコードしたバイト列
     */
    public byte[] convertBase64URL(String base64String) {
        // These flags match convertByte, so the two round-trip, and malformed input throws
        // IllegalArgumentException.
        return Base64.decode(base64String,
                Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }

    /**
     * Base64URLエンコード
     * @param utf8 バイト列
     * @return エンコードした文字列
     */
    public String convertByte(byte[] utf8) {
        return Base64.encodeToString(utf8,
                Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }

    /**
     * SHA−256ハッシュ値を抽出する
     * @param nonce ハッシュ化する文字列
     * @return 抽出したハッシュ値
     */
    public String createHash(String nonce) {

        MessageDigest md;
        String hash = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
            // The 32-byte digest becomes 64 lowercase hex characters, and the method returns null
            // if SHA-256 is unavailable.
            byte[] digest = md.digest(nonce.getBytes(StandardCharsets.UTF_8));
            char[] encode = encode(digest);
            hash = new String(encode);

        } catch (NoSuchAlgorithmException e) {
            //ignore
        }
        return hash;
    }

    /**
     * DECRYPT DATA
     * @param data response data
     * @return decrypt data
     */
    public String decryptdata(String data) {
        try {
            // 復号準備
            ByteBuffer bb;
            bb = ByteBuffer.wrap(convertBase64URL(data));
            byte[] iv = new byte[GCM_IV_LENGTH];
            // IV・AAD・認証タグ分の長さがなければ空文字
            if ((bb.limit()) <= (GCM_IV_LENGTH + AAD_LENGTH
                    + GCM_AUTH_TAG_LENGTH)) {
                // Input of 48 bytes or fewer (12 IV + 20 AAD + 16 tag) cannot hold any plaintext.
                return "";
            }

            // The reads follow encryptdata's layout, IV then AAD, with the rest as ciphertext plus
            // tag; a 60-byte input leaves 28 bytes, which decrypt to 12 bytes of plaintext.
            bb.get(iv);
            // AAD切り出し
            byte[] aad = new byte[AAD_LENGTH];
            bb.get(aad);
            // データ切り出し
            byte[] cipherText = new byte[bb.remaining()];
            bb.get(cipherText);

            // 復号準備
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec s = new GCMParameterSpec(GCM_AUTH_TAG_LENGTH * 8,
                    iv);
            // The key is the constant-derived one, not a caller's key, and a wrong key or altered
            // bytes fail the tag check and reach the catch, which returns an empty string.
            cipher.init(Cipher.DECRYPT_MODE, makeKey(), s);
            // AAD設定
            cipher.updateAAD(aad);
            // 復号
            byte[] plainText = cipher.doFinal(cipherText);
            // 戻るJSON文字列
            String json = new String(plainText, StandardCharsets.UTF_8);

            return json;

        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException | IllegalBlockSizeException
                | BadPaddingException | InvalidAlgorithmParameterException
                | IllegalArgumentException | IllegalStateException
                | UnsupportedOperationException e) {
            //ignore
            return "";
        }
    }

    /**
     * バイト列を16進文字列に変換
     * @param buf バイト列
     * @return 16進文字配列
     */
    public char[] encode(byte[] buf) {
        //変数の初期化
        int size = buf.length;
        char[] addCertify = new char[size * 2];
        int len = 0;
        byte buf1 = 0;
        //上位・下位4ビットをそれぞれcharに変換する
        for (int i = 0; i < size; i++) {
            buf1 = buf[i];
            // Masking before shifting keeps sign extension out: byte 0xA3 is -93, (-93 & 0xF0) >>>
            // 4 is 10 ('a'), and -93 & 0x0F is 3.
            addCertify[len++] = HEX[(buf1 & 0xF0) >>> 4];
            addCertify[len++] = HEX[buf1 & 0x0F];
        }
        return addCertify;
    }

    /**
     * request encrypt data
     * @param key 暗号鍵
     * @param plain
     * @return encrypted data
     */
    public byte[] encryptdata(Key key, byte[] plain) {
        byte[] cipherData = null;

        try {
            // IVをランダム生成
            SecureRandom random = new SecureRandom();
            byte[] iv = random.generateSeed(GCM_IV_LENGTH);

            // GCMパラメータ
            GCMParameterSpec s = new GCMParameterSpec(GCM_AUTH_TAG_LENGTH * 8,
                    iv);

            // aad
            long curTimeMillis = (new Date()).getTime();
            // Zero-pads the milliseconds to 20 characters so the AAD has the 20 bytes decryptdata
            // cuts off; for example, 123456789 becomes "00000000000123456789".
            String aad0 = String.format("%020d", curTimeMillis);
            byte[] aad = aad0.getBytes();

            // 暗号
            Cipher eCipher = Cipher.getInstance("AES/GCM/NoPadding");
            eCipher.init(Cipher.ENCRYPT_MODE, key, s);

            // AAD追加
            eCipher.updateAAD(aad);
            byte[] enc = eCipher.doFinal(plain);

            //IV・AAD・暗号文を連結
            ByteBuffer bb = ByteBuffer
                    .allocate(iv.length + aad.length + enc.length);
            // This order defines the layout decryptdata reads: a 10-byte plaintext gives 12 + 20 +
            // 26 = 58 raw bytes, tag included, and convertByte gives its text form.
            bb.put(iv);
            bb.put(aad);
            bb.put(enc);
            cipherData = bb.array();
        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | IllegalBlockSizeException
                | BadPaddingException | InvalidAlgorithmParameterException
                | IllegalArgumentException | IllegalStateException
                | UnsupportedOperationException e) {
            //ignore
            return cipherData;
        }
        // Returns null when any cipher step fails.
        return cipherData;
    }

    /**
     * JSONから、変数変換
     * @param json string json
     * @return object
     */
    public <T> T parse(Class<T> classType, String json) {

        // Malformed JSON throws instead of returning null.
        return new Gson().fromJson(json, classType);

    }

    /**
     * 暗号化に用いるKEYを作成するAPI
     * @return 作成したKEY
     */
    public Key makeKey(String requestDateTimeString, String nonce) {
        Key key = null;
        // 引数2つとソルトを連結後、SHA-256形式のバイト列に変換
        try {
            // A given date-time and nonce always yield the same 16-byte key, taken from SHA-256
            // over the joined text plus a fixed suffix.
            String sole = requestDateTimeString + nonce + "YOUR_KEY_SALT";
            // SHA-256のダイジェストを生成
            MessageDigest md;
            md = MessageDigest.getInstance("SHA-256");
            byte md5[] = md.digest(sole.getBytes());

            // バイト列の前半を取り出す
            byte[] hashKey = Arrays.copyOfRange(md5, 0,
                    md5.length / NUMBER_OF_HALF);
            // KEYを作成
            key = new SecretKeySpec(hashKey, "AES");
        } catch (NoSuchAlgorithmException e) {
            // Unlike the private makeKey, this one throws instead of returning null.
            throw new IllegalStateException(e);
        }
        return key;
    }

}
