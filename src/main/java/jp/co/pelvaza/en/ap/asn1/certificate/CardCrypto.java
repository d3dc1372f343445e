/*
 * Supplies the byte-level helpers for talking to an IC card. It reads the status word at the end
 * of each APDU response and turns failures into card exceptions, reads and writes length fields
 * that use an 82 or 81 prefix, and cuts fixed-offset fields out of certificate blobs. It also runs
 * DES, triple DES, RSA, SHA-256 and AES-GCM operations. Certificate checks chain buildPublicKey,
 * rsaDecrypt, verifyHashSuffix and sha256; retailMac chains padIso9797 and xor over three DES
 * ciphers; extractTlvValue chains lengthPrefixSize and readIntField. The only instance state is
 * one CertificateParser, used for hex conversion and range copies, and no method changes it.
 */
package jp.co.pelvaza.en.ap.asn1.certificate;

import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.pelvaza.en.ap.card.exception.ENinshoCardException;
import jp.co.pelvaza.en.ap.card.exception.ENinshoCardExceptionType;

/**
 * @function カードRsa暗復号、Aes暗復号、証明書検証、レスポンス判定など共通処理機能
 *
 * */

public class CardCrypto {

    // 証明書パーササー
    private CertificateParser parser = new CertificateParser();

    /***
     * SHA-256ハッシュ機能
     *
     * @param plainText 平文データ
     *
     * @return byte[] SHA-256ハッシュ後のデータ
     *
     * ***/
    private byte[] sha256(byte[] plainText) {

        // 処理結果
        byte[] hash;

        // Digests the whole input in one call, so the result is always 32 bytes, which
        // verifyHashSuffix and the certificate checks index up to position 31.
        try {
            // SHA-256でMessageDigestインスタンス取得
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            // 平文データのハッシュ処理
            hash = md.digest(plainText);

        } catch (NoSuchAlgorithmException e) {
            // Only reached if the runtime has no SHA-256 provider; callers then receive null
            // rather than an exception.
            return null;
        }

        return hash;

    }

    /***
     * 市民カードの顔情報AP　type1判定処理
     *
     * @param selectReponse 顔情報選択応答
     *
     * @return boolean true -> 判定成功
     *
     * ***/
    public boolean isFaceType1(byte[] selectReponse) {

        // 処理結果（市民カードの顔情報AP　type1判定処理）
        boolean isType1 = false;

        // type1判定データ
        byte[] type1 = new byte[]{(byte) 0xdf, (byte) 0x41};

        //顔情報応答データの6バイトとtype1判定データバイトの比較
        if (selectReponse[5] == type1[0] && selectReponse[6] == type1[1]) {
            // Matches only when bytes 5 and 6 are DF 41 and byte 8 is 01; byte 7 is not examined.
            // A response shorter than 9 bytes throws ArrayIndexOutOfBoundsException before any
            // result is produced. Example: a response with DF 41 at 5-6 and 01 at byte 8 returns
            // true, while the same prefix with 06 at byte 8 returns false.
            if (selectReponse[8] == ((byte) 0x01)) {
                //判定成功、type1として処理する
                isType1 = true;

            }

        }

        return isType1;
    }

    /***
     * 市民カードの顔情報AP　type2判定処理
     *
     * @param selectReponse 顔情報選択応答
     *
     * @return boolean true -> 判定成功
     *
     * ***/
    public boolean isFaceType2(byte[] selectReponse) {

        // 処理結果（市民カードの顔情報AP　type2判定処理）
        boolean isType2 = false;

        // type2判定データ
        byte[] type2 = new byte[]{(byte) 0xdf, (byte) 0x31};

        //顔情報応答データの6バイトとtype2判定データバイトの比較
        if (selectReponse[5] == type2[0] && selectReponse[6] == type2[1]) {
            //顔情報応答データの8バイトの比較
            if (selectReponse[8] == 6) {
                //判定成功
                isType2 = true;

            }
        }

        // Same layout check as isFaceType1 but with tag DF 31 and byte 8 equal to 6, so one
        // response can never satisfy both methods.
        return isType2;
    }

    /***
     * 顔情報AP　アプリエラー判定処理
     *
     * @param response APDUレスポンス
     *
     * @return void
     *
     * ***/
    public void throwFaceAppError(byte[] response) {

        byte SW1;
        byte SW2;

        // The status word is the last two bytes, so the response needs at least two bytes. Every
        // path ends in a throw, so the method never returns normally and callers use it only once
        // they have decided the response is a failure.
        SW1 = response[response.length - 2];
        SW2 = response[response.length - 1];

        //顔情報APアプリロック
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc0) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACEAPP_LOCK);
        }

        //顔情報APアプリロック
        if (SW1 == (byte) 0x69 && SW2 == (byte) 0x84) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACEAPP_LOCKED);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が1)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc1) {
            // The low nibble of SW2 after C carries the retry count: 63 C1 through 63 C9 map to
            // PWINCORRECT1 through PWINCORRECT9, while 63 C0 is handled as the lock case above.
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACEAPP_PWINCORRECT1);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が2)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc2) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACEAPP_PWINCORRECT2);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が3)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc3) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACEAPP_PWINCORRECT3);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が4)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc4) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACEAPP_PWINCORRECT4);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が5)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc5) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACEAPP_PWINCORRECT5);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が6)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc6) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACEAPP_PWINCORRECT6);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が7)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc7) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACEAPP_PWINCORRECT7);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が8)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc8) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACEAPP_PWINCORRECT8);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が9)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc9) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACEAPP_PWINCORRECT9);
        }

        // Any other status word becomes the generic PWERROR, with both bytes appended as signed
        // decimals because Java concatenates byte values numerically; for example 6A 82 gives the
        // detail text SW1106SW2-126.
        throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACEAPP_PWERROR.getStatusCode(),
                ENinshoCardExceptionType.CARD_FACEAPP_PWERROR.getErrorCode(),
                "SW1" + SW1 + "SW2" + SW2,
                ENinshoCardExceptionType.CARD_FACEAPP_PWERROR.getMsg());
    }

    /***
     * 顔情報AP　エラー判定処理
     *
     * @param response APDUレスポンス
     *
     * @return void
     *
     * ***/
    public void throwFaceError(byte[] response) {

        byte SW1;
        byte SW2;

        // Same decoding as throwFaceAppError but with the CARD_FACE_ types, and only retry counts
        // 1 and 2 have their own exception; 63 C3 and higher fall through to PWERROR.
        SW1 = response[response.length - 2];
        SW2 = response[response.length - 1];

        //顔情報APアプリロック
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc0) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_LOCK);
        }

        //顔情報APアプリロック
        if (SW1 == (byte) 0x69 && SW2 == (byte) 0x84) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_LOCKED);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が1)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc1) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_PWINCORRECT1);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が2)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc2) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_PWINCORRECT2);
        }

        throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_PWERROR.getStatusCode(),
                ENinshoCardExceptionType.CARD_FACE_PWERROR.getErrorCode(),
                "SW1" + SW1 + "SW2" + SW2,
                ENinshoCardExceptionType.CARD_FACE_PWERROR.getMsg());
    }

    /***
     * 公的個人認証AP　エラー判定処理
     *
     * @param response APDUレスポンス
     *
     * @return void
     *
     * ***/
    public void throwJpkiError(byte[] response) {

        byte SW1;
        byte SW2;

        // Covers lock, locked and retry counts 1 to 4 (63 C1 to 63 C4); anything else, including
        // 63 C5, ends in the JPKI PWERROR exception carrying the raw bytes.
        SW1 = response[response.length - 2];
        SW2 = response[response.length - 1];

        //公的個人認証APアプリロック
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc0) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_JPKI_LOCK);
        }

        //公的個人認証APアプリロック
        if (SW1 == (byte) 0x69 && SW2 == (byte) 0x84) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_JPKI_LOCKED);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が1)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc1) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_JPKI_PWINCORRECT1);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が2)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc2) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_JPKI_PWINCORRECT2);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が3)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc3) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_JPKI_PWINCORRECT3);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が4)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc4) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_JPKI_PWINCORRECT4);
        }

        throw new ENinshoCardException(ENinshoCardExceptionType.CARD_JPKI_PWERROR.getStatusCode(),
                ENinshoCardExceptionType.CARD_JPKI_PWERROR.getErrorCode(),
                "SW1" + SW1 + "SW2" + SW2,
                ENinshoCardExceptionType.CARD_JPKI_PWERROR.getMsg());
    }

    /***
     * 公的個人認証AP　エラー判定処理
     *
     * @param response APDUレスポンス
     *
     * @return void
     *
     * ***/
    public void throwJpkiUserError(byte[] response) {

        byte SW1;
        byte SW2;

        // Uses the JPKIUSER exception types for lock, locked and retry counts 1 and 2 only.
        SW1 = response[response.length - 2];
        SW2 = response[response.length - 1];

        //公的個人認証APアプリロック
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc0) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_JPKIUSER_LOCK);
        }

        //公的個人認証APアプリロック
        if (SW1 == (byte) 0x69 && SW2 == (byte) 0x84) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_JPKIUSER_LOCKED);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が1)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc1) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_JPKIUSER_PWINCORRECT1);
        }

        //PIN不一致([Type1] PIN残りリトライ回数が2)
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc2) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_JPKIUSER_PWINCORRECT2);
        }

        // Unmatched status words reuse the CARD_JPKI_PWERROR codes, the same fallback that
        // throwJpkiError uses.
        throw new ENinshoCardException(ENinshoCardExceptionType.CARD_JPKI_PWERROR.getStatusCode(),
                ENinshoCardExceptionType.CARD_JPKI_PWERROR.getErrorCode(),
                "SW1" + SW1 + "SW2" + SW2,
                ENinshoCardExceptionType.CARD_JPKI_PWERROR.getMsg());
    }

    /***
     * APDU送信電文長さ割り当て処理
     *
     * @param input APDUコマンド
     *
     * @return  byte[] APDUコマンド長さバイト
     *
     * ***/
    public byte[] encodeApduLength(byte input[]) {
        // APDUコマンド長さバイト

        byte[] apduLength;

        //APDUコマンド長さを計算
        if (input.length > 0xff) {
            // Lengths above 255 become 82 followed by the length as two big-endian bytes, so a
            // 300-byte input gives 82 01 2C. Only the low 16 bits survive, because each shifted
            // value is narrowed to a byte.
            apduLength = new byte[3];
            apduLength[0] = (byte) 0x82;
            apduLength[1] = (byte) (input.length >> 8);
            apduLength[2] = (byte) (input.length & 0xff);
        } else {
            // Up to 255 the length is one raw byte with no 81 prefix, so 200 bytes encode as C8
            // and an empty input as 00.
            apduLength = new byte[1];
            apduLength[0] = (byte) ((input.length & 0xff));
        }

        return apduLength;
    }

    /***
     * 証明書ＩＤ抽出処理
     *
     * @param certificateByte カード証明書データ
     *
     * @return  byte[] 証明書ＩＤバイト
     *
     * ***/
    public byte[] extractCertificateId(byte[] certificateByte) {
        // 処理結果（証明書ＩＤ抽出処理）
        byte[] certificateId;

        // The certificate must carry tag 5F 4E at bytes 5 and 6; otherwise it is rejected with
        // CARD_FACE_CERTERROR.
        byte[] typeCheck = new byte[]{(byte) 0x5f, (byte) 0x4e};

        //証明書Tag判定、失敗の場合、エラーを上げる
        if (certificateByte[5] != typeCheck[0] || certificateByte[6] != typeCheck[1]) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_CERTERROR);
        }

        // The ID is the 16 bytes at offsets 10 to 25, and bytes 7 to 9 are skipped.
        // Arrays.copyOfRange zero-fills if the input ends before offset 26 and throws if the input
        // is shorter than 10 bytes.
        certificateId = Arrays.copyOfRange(certificateByte, 10, 10 + 16);
        return certificateId;
    }

    /***
     * デバイスシリアルコード抽出処理
     *
     * @param certificate カード証明書データ
     *
     * @return byte[] デバイスシリアルコードバイト
     *
     * ***/
    public byte[] extractSerial(byte certificate[]) {
        // Returns the 12 bytes at offsets 3 through 14 without any tag check; Arrays.copyOfRange
        // zero-fills the tail of a shorter array.
        return Arrays.copyOfRange(certificate, 3, 15);
    }

    /***
     * レスポンス判定処理（正常　True / 異常　False）
     *
     * @param apduResult レスポンス
     *
     * @return boolean true ->  判定成功
     *
     * ***/
    public boolean isSuccess(byte[] apduResult) {

        // Success means the final two bytes are 90 00, and every other status word, including
        // warnings, returns false. The response must hold at least two bytes.
        if (apduResult[apduResult.length - 2] == (byte) 0x90 && apduResult[apduResult.length - 1] == 0x00) {
            return true;
        } else {
            // エラー処理
            return false;
        }

    }

    /***
     * ＲＳＡ公開鍵作成処理
     *
     * @param publicKey 公開鍵
     *
     * @return RSAPublicKey ＲＳＡ公開鍵
     *
     * ***/
    public RSAPublicKey buildPublicKey(byte publicKey[]) {

        try {

            //処理結果（RSAPublitKey形式にした公開鍵）
            RSAPublicKey rsaPublicKey;

            //指数、모듈러스
            byte[] exp = new byte[3];
            // Reads a fixed layout: a 3-byte exponent at offsets 2 to 4 and a 256-byte modulus at
            // offsets 9 to 264, so the blob must be at least 265 bytes. Bytes 0-1 and 5-8 are not
            // read. A shorter blob throws ArrayIndexOutOfBoundsException, which the catch below
            // does not map.
            byte[] module = new byte[256];

            for (int i = 0; i < 3; i++) {
                exp[i] = publicKey[i + 2];
            }

            for (int i = 0; i < 256; i++) {
                module[i] = publicKey[i + 9];
            }

            //16進数化
            String expHex = new String(parser.toHex(exp));
            String moduleHex = new String(parser.toHex(module));

            //BigInteger形式へ変換
            BigInteger bigExp = new BigInteger(expHex, 16);
            // Parsing through a base-16 string yields a non-negative BigInteger even when the
            // first modulus byte is 80 or above, where new BigInteger(byte[]) would read a
            // negative two's-complement value. Example: exponent bytes 01 00 01 become 010001,
            // that is 65537.
            BigInteger bigModu = new BigInteger(moduleHex, 16);

            //指数、モデュール生成
            RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(bigModu, bigExp);

            //KeyFactory
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(pubKeySpec);

            return rsaPublicKey;
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            // Provider or key-spec failures are reported as CARD_UTILITY_SETPUBLICKEYERROR without
            // the original cause attached.
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_UTILITY_SETPUBLICKEYERROR);
        }


    }

    /***
     * レスポンス判定処理（正常 / 異常）
     *
     * @param response レスポンス
     *
     * @param exceptionType 應答異常判定用Enum
     *
     * @return void
     *
     * ***/
    public void checkStatus(byte[] response, ENinshoCardExceptionType exceptionType) {

        // Returns silently only for 90 00. Any other word is logged at verbose level and thrown as
        // a card exception built from the caller's exceptionType, so this one helper serves every
        // command whose failure needs no finer decoding.
        if (response[response.length - 2] == (byte) 0x90 && response[response.length - 1] == 0x00) {
            return;
        } else {
            Log.v("AdjustFormatUtil", "response SW1" + response[response.length - 2] + "SW2" + response[response.length - 1]);
            // エラー処理
            throw new ENinshoCardException(exceptionType.getStatusCode(), exceptionType.getErrorCode(),
                    "SW1" + response[response.length - 2] + "SW2" + response[response.length - 1],
                    exceptionType.getMsg());
        }

    }

    /***
     * 證明書Length読み取り
     *
     * @param PlainData Bytesデーター
     *
     * @param startIndex 開始インデックス
     *
     * @return 証明書Length
     *
     * ***/
    public int readLength(byte[] PlainData, int startIndex) {

        //データー位置と平文データー割当
        byte[] aPlainData;
        int index = startIndex;
        aPlainData = PlainData;

        //証明書Length
        int length = 0;

        //Lengthタイプ
        if (aPlainData[index] == (byte) 0x82) {
            // The 82 form holds a two-byte big-endian length. Shifting a byte sign-extends it, so
            // for 82 90 10 this step gives FFFF9000 and the next one FFFF9010; the mask then trims
            // the result to 9010, that is 36880.
            length |= aPlainData[index + 1] << 8;
            length |= aPlainData[index + 2] & 0xff;
            length &= 0xffff;
        } else if (aPlainData[index] == (byte) 0x81) {
            // With the 81 prefix, one length byte follows and is read unsigned, e.g. 81 C8 gives
            // 200.
            length = aPlainData[index + 1] & 0xff;
        } else if (aPlainData[index] == (byte) 0x80) {
            // A lone 80 yields zero here.
            length = 0;
        } else {
            // Any other first byte is itself the length, read unsigned, so 45 gives 69. This
            // method does not report how many bytes the field took; lengthFieldSize mirrors these
            // four cases for that.
            length = aPlainData[index] & 0xff;
        }
        return length;
    }

    /***
     * 証明書解析処理
     *
     * @param cardId 証明書ID
     *
     * @param plainData 平文データー
     *
     * @param publicKey 公開鍵
     *
     * @return void
     *
     * ***/
    public void verifyCertificate(byte[] cardId, byte[] plainData, byte[] publicKey) {

        // Expected layout of plainData: tag DF 31 at bytes 5-6 and a 70-byte body at 5 to 74 that
        // starts with that tag, then tag DF 33 at 75-76 and a 256-byte signature at 80 to 335.
        // Bytes 77 to 79 are not read.
        byte[] tagTypeCheck = new byte[]{(byte) 0xdf, (byte) 0x31};
        byte[] tagSignCheck = new byte[]{(byte) 0xdf, (byte) 0x33};

        byte[] info;
        byte[] sign;

        //証明書Tag判定
        if (plainData[5] != tagTypeCheck[0] || plainData[6] != tagTypeCheck[1]) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_CERTERROR);
        }

        //証明書
        info = Arrays.copyOfRange(plainData, 5, 5 + 70);

        //Sign判定
        if (plainData[75] != tagSignCheck[0] || plainData[76] != tagSignCheck[1]) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_CERTERROR);
        }

        //署名
        sign = Arrays.copyOfRange(plainData, 80, 80 + 256);

        // The signature is opened with the RSA public key built from the publicKey blob; a failure
        // in either helper surfaces as that helper's card exception.
        byte[] middle = rsaDecrypt(buildPublicKey(publicKey), sign);

        // 復号した署名の末尾32バイトと証明書のハッシュ値を比較
        if (!verifyHashSuffix(info, middle)) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_CERTERROR);
        }

        // 証明書内のハッシュ値
        byte[] myInfo = Arrays.copyOfRange(info, 3, 3 + 32);
        // The body holds two 32-byte hashes, one at body offsets 3 to 34 and one at 38 to 69
        // (plainData 43 to 74); this method compares only the second one, against SHA-256 of
        // cardId.
        byte[] cardInfo = Arrays.copyOfRange(info, 3 + 35, 3 + 35 + 32);

        // cardIdのSHA256ハッシュ値
        byte[] cardSha256 = sha256(cardId);

        // 比較
        for (int i = 0; i < myInfo.length; i++) {
            // The loop runs 32 times and throws CARD_FACE_CERTERROR3 at the first differing byte;
            // returning normally is the only success signal.
            if (cardInfo[i] != cardSha256[i]) {
                // error
                throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_CERTERROR3);
            }
        }
    }

    /***
     * TRIPLE_DES_DECRYPT
     *
     * @param key 鍵
     *
     * @param cardId 暗号文
     *
     * @return decrypt後の平文
     *
     * ***/
    public byte[] tripleDesDecrypt(byte[] key, byte[] cardId) {
        // A null key or null data yields null without touching the cipher.
        if (key == null || cardId == null) {
            return null;
        }
        try {
            // 鍵の先頭8バイトを末尾に付加
            byte[] dKey = new byte[key.length + 8];
            System.arraycopy(key, 0, dKey, 0, key.length);
            // Appending the first 8 key bytes turns a 16-byte key K1 K2 into the 24-byte K1 K2 K1
            // that DESede expects, i.e. two-key triple DES. Keys under 8 bytes fail in arraycopy,
            // and keys under 16 bytes give DESedeKeySpec fewer than 24 bytes; both failures end in
            // the catch.
            System.arraycopy(key, 0, dKey, key.length, 8);

            // Instance CBC without Padding
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            DESedeKeySpec dkeySpec = new DESedeKeySpec(dKey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey secretKey = keyFactory.generateSecret(dkeySpec);
            // With a zero IV and no padding, the ciphertext length must be a multiple of 8;
            // otherwise doFinal throws and the catch maps the failure to KEYDECODE_ERROR.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            return cipher.doFinal(cardId);

        } catch (Throwable t) {
            // Catching Throwable converts every failure, including runtime and index errors, into
            // this one card exception type.
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_RESIDENCE_KEYDECODE_ERROR);
        }
    }

    /***
     * 署名解析処理
     *
     * @param input 解析データー
     *
     * @param sign 署名
     *
     * @return boolean true -> 署名末尾32バイトとSHA-256ハッシュ値が一致
     *
     * ***/
    public boolean verifyHashSuffix(byte[] input, byte[] sign) {

        byte[] hash = sha256(input);

        // j walks down 32 positions from the last index of sign while i walks 0 to 31 over the
        // digest, so sign[len-32..len-1] must equal hash[0..31] in order; for a 256-byte block
        // those are bytes 224 to 255. A sign shorter than 32 bytes reaches a negative index and
        // throws.
        for (int i = 0, j = sign.length - 1; j > sign.length - 33; i++, j--) {
            if ((sign[j] != hash[31 - i])) {
                return false;
            }

        }

        return true;

    }

    /***
     * ISO9797-1 (メッセージブロックが8バイトの場合)
     * パッディング機能（crypto部分）
     *
     * @param input データー
     *
     * @param unitLength 長さ
     *
     * @return パディング後のデーター
     *
     * ***/
    public byte[] padIso9797(byte[] input, int unitLength) {

        // Null or empty input returns null rather than a lone padding block.
        if (input == null || input.length == 0) {
            return null;
        }

        byte[] base = new byte[]{(byte) 0x80};
        // The 80 marker is always appended, even when the input is already a multiple of
        // unitLength.
        byte[] bufA = CertificateParser.concat(input, base);

        if (bufA.length % unitLength == 0) {
            return bufA;
        }

        // Zero bytes fill up to the next multiple. With unitLength 8, 5 bytes become 6 with the
        // marker and get 2 zeros for 8; 7 bytes become exactly 8 and return above; 8 bytes become
        // 9 and get 7 zeros for 16.
        byte[] headIso = new byte[unitLength - bufA.length % unitLength];

        return CertificateParser.concat(bufA, headIso);

    }

    /***
     * Lengthフィールドのバイト数取得（crypto部分）
     *
     * @param buffer バッファ
     *
     * @param currentIndex 今のインデックス
     *
     * @return byteCount バイトカウント
     *
     * ***/
    public int lengthFieldSize(byte[] buffer, int currentIndex) {

        // Gives the size of the length field at currentIndex, matching readLength's cases: 82
        // means the prefix plus two bytes (3), 81 means the prefix plus one byte (2), and any
        // other byte except 80 is itself the length (1).
        byte byteCount;

        // 指定している Byte の種類
        if (buffer[currentIndex] == (byte) 0x82) {
            // 2 + 1 (82 ... )bytes
            byteCount = 3;
        } else if (buffer[currentIndex] == (byte) 0x81) {
            byteCount = 2;
        } else if (buffer[currentIndex] == (byte) 0x80) {
            // 80 counts as zero bytes, so a caller that adds this size to its offset stays on the
            // 80 byte itself.
            byteCount = 0;
        } else {
            byteCount = 1;
        }

        return byteCount;
    }

    /***
     * レスポンス判定結果(PIN関連)（crypto部分）
     *
     * @param apduResult レスポンス
     *
     * @param number PIN番号
     *
     * @return void
     *
     * ***/
    public void throwPinError(byte[] apduResult, int number) {

        //エラーコード
        byte SW1 = apduResult[apduResult.length - 2];
        // Decodes the status word the same way as the face and JPKI helpers, but each result has
        // two variants. number 1 selects the PW1 exceptions, and any other value, not only 2,
        // selects PW2. Only retry counts 1 and 2 get their own exception.
        byte SW2 = apduResult[apduResult.length - 1];

        //PINロック
        if (SW1 == (byte) 0x69 && SW2 == (byte) 0x84) {
            if (number == 1) {
                throw new ENinshoCardException(ENinshoCardExceptionType.CARD_LICENSE_PW1_LOCKED);
            } else {
                throw new ENinshoCardException(ENinshoCardExceptionType.CARD_LICENSE_PW2_LOCKED);
            }
        }

        //PINロック
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc0) {
            if (number == 1) {
                throw new ENinshoCardException(ENinshoCardExceptionType.CARD_LICENSE_PW1_LOCK);
            } else {
                throw new ENinshoCardException(ENinshoCardExceptionType.CARD_LICENSE_PW2_LOCK);
            }
        }

        //PINコード不一致&残り回数
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc1) {

            if (number == 1) {
                throw new ENinshoCardException(ENinshoCardExceptionType.CARD_LICENSE_PW1INCORRECT1);
            } else {
                throw new ENinshoCardException(ENinshoCardExceptionType.CARD_LICENSE_PW2INCORRECT1);
            }

        }

        //PINコード不一致&残り回数
        if (SW1 == (byte) 0x63 && SW2 == (byte) 0xc2) {

            if (number == 1) {
                throw new ENinshoCardException(ENinshoCardExceptionType.CARD_LICENSE_PW1INCORRECT2);
            } else {
                throw new ENinshoCardException(ENinshoCardExceptionType.CARD_LICENSE_PW2INCORRECT2);
            }

        }

        // Unmatched words fall back to the PW1 or PW2 ERROR type with the raw bytes in the detail
        // text; as in the other helpers, the method never returns normally.
        if (number == 1) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_LICENSE_PW1_ERROR.getStatusCode(),
                    ENinshoCardExceptionType.CARD_LICENSE_PW1_ERROR.getErrorCode(),
                    "SW1" + SW1 + "SW2" + SW2,
                    ENinshoCardExceptionType.CARD_LICENSE_PW1_ERROR.getMsg()
            );
        } else {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_LICENSE_PW2_ERROR.getStatusCode(),
                    ENinshoCardExceptionType.CARD_LICENSE_PW2_ERROR.getErrorCode(),
                    "SW1" + SW1 + "SW2" + SW2,
                    ENinshoCardExceptionType.CARD_LICENSE_PW2_ERROR.getMsg()
            );
        }

    }

    /***
     * 次のbufferの長さを測定（crypto部分）
     *
     * @param buffer バッファ
     *
     * @param offset オフセット
     *
     * @return byteCount バイトカウント
     *
     * ***/
    public int lengthPrefixSize(byte[] buffer, int offset) {

        // Knows only the 82 form: 82 means three bytes and everything else one byte, so 81 and 80
        // count as single-byte lengths, unlike in lengthFieldSize. It pairs with readIntField,
        // which decodes the same two cases.
        if (buffer[offset] == (byte) 0x82) {
            return 3;
        } else {
            return 1;
        }

    }

    /***
     * TRIPLE_DES_ENCRYPT
     *
     * @param key 鍵
     *
     * @param message plain text
     *
     * @return encrypt後の暗号文
     *
     * ***/
    public byte[] tripleDesEncrypt(byte[] key, byte[] message) {

        if (key == null || message == null) {
            return null;
        }

        try {
            // Uses the same K1 K2 K1 key expansion, zero IV and no padding as tripleDesDecrypt, so
            // the message length must be a multiple of 8, as padIso9797 with unit 8 produces.
            // Failures map to KEYENCODE_ERROR.
            byte[] dKey = new byte[key.length + 8];
            System.arraycopy(key, 0, dKey, 0, key.length);
            System.arraycopy(key, 0, dKey, key.length, 8);

            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            DESedeKeySpec dkeySpec = new DESedeKeySpec(dKey);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey secretKey = keyFactory.generateSecret(dkeySpec);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));

            return cipher.doFinal(message);
        } catch (Throwable t) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_RESIDENCE_KEYENCODE_ERROR);
        }
    }

    /***
     * CardAuth証明書解析処理
     *
     * @param info 証明書情報
     *
     * @param cardId 証明書ID
     *
     * @param plainData 平文データー
     *
     * @param publicKey 公開鍵
     *
     * @return void
     *
     * ***/
    public void verifyCardAuth(byte[] info, byte[] cardId, byte[] plainData, byte[] publicKey) {

        // Uses the same plainData layout and signature check as verifyCertificate. It then also
        // binds the body's first hash (offsets 3 to 34) to SHA-256 of info, besides binding the
        // second hash (38 to 69) to SHA-256 of cardId.
        byte[] tagTypeCheck = new byte[]{(byte) 0xdf, (byte) 0x31};
        byte[] tagSignCheck = new byte[]{(byte) 0xdf, (byte) 0x33};

        byte[] cardinfo;
        byte[] sign;

        //証明書Tag判定
        if (plainData[5] != tagTypeCheck[0] || plainData[6] != tagTypeCheck[1]) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_CERTERROR);
        }

        //証明書
        cardinfo = Arrays.copyOfRange(plainData, 5, 5 + 70);

        //Sign判定
        if (plainData[75] != tagSignCheck[0] || plainData[76] != tagSignCheck[1]) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_CERTERROR);
        }

        //署名
        sign = Arrays.copyOfRange(plainData, 80, 80 + 256);

        byte[] middle = rsaDecrypt(buildPublicKey(publicKey), sign);

        // 復号した署名の末尾32バイトと証明書のハッシュ値を比較
        if (!verifyHashSuffix(cardinfo, middle)) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_CERTERROR);
        }

        // 証明書内のハッシュ値
        byte[] myInfo = Arrays.copyOfRange(cardinfo, 3, 3 + 32);
        byte[] cardInfo = Arrays.copyOfRange(cardinfo, 3 + 35, 3 + 35 + 32);

        // info, cardIdのSHA256ハッシュ値
        byte[] cardSha256 = sha256(info);

        byte[] myInfocardSha256 = sha256(cardId);

        // 比較
        for (int i = 0; i < myInfo.length; i++) {
            // Both hashes are compared in one loop, so the lowest differing index decides the
            // error: CERTERROR2 for the info hash, CERTERROR3 for the cardId hash. At the same
            // index the info hash is checked first.
            if (myInfo[i] != cardSha256[i]) {
                // error
                throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_CERTERROR2);
            }
            if (cardInfo[i] != myInfocardSha256[i]) {
                // error
                throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_CERTERROR3);
            }
        }

    }

    /***
     * ２つのデータをX-OR処理する
     *
     * @param left XOR　左側
     *
     * @param right XOR　右側
     *
     * @return XOR
     *
     * ***/
    public byte[] xor(byte[] left, byte[] right) {

        // Null, empty or unequal-length inputs return null instead of a partial result. Otherwise
        // each result byte is left[i] ^ right[i], e.g. 0F xor F0 gives FF.
        if (left == null || right == null || left.length != right.length
                || left.length == 0 || right.length == 0) {
            return null;
        }

        byte[] result = new byte[left.length];
        for (int i = 0; i < left.length; i++) {
            result[i] = (byte) (left[i] ^ right[i]);
        }

        return result;

    }

    /***
     * RSA
     *
     * @param publicKey 公開鍵
     *
     * @param encryptedData 暗号文
     *
     * @return 平文
     *
     * ***/
    public byte[] rsaDecrypt(RSAPublicKey publicKey, byte[] encryptedData) {

        // Decrypting with the public key recovers the block that a private-key signature produced.
        // The transformation string is just RSA, so padding handling follows the provider's
        // default for that name. The certificate checks read only the last 32 bytes of the result.
        try {
            //出力データー
            byte[] result;

            //crypto
            Cipher cipher = Cipher.getInstance("RSA");

            //デコードモード初期化
            cipher.init(Cipher.DECRYPT_MODE, publicKey);

            //復号
            result = cipher.doFinal(encryptedData);

            return result;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
            // Checked JCE failures map to CARD_UTILITY_DECRYPTDATAERROR; unchecked exceptions pass
            // through unchanged.
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_UTILITY_DECRYPTDATAERROR);
        }

    }

    /***
     * Key派生アルゴリズム
     *
     * @param secretKey 秘密鍵
     *
     * @param deviceId デバイスID
     *
     * @return アルゴリズム戻り値
     *
     * ***/
    public Key deriveAesKey(byte[] secretKey, String deviceId) {
        // The key is SHA-256 over a string made of the URL-safe Base64 of secretKey (no padding,
        // no line breaks), then deviceId, then a fixed suffix, so the same three inputs always
        // give the same key.
        try {
            //base64エンコード
            String base64EncodedSecretKey = Base64.encodeToString(secretKey, Base64.URL_SAFE|Base64.NO_PADDING|Base64.NO_WRAP);
            //鍵、デバイスID、固定値の結合
            String mergedSecretKey = base64EncodedSecretKey + deviceId + "80cecdfa6351bd6e925c32203307a30ebf1490cb445f";

            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset; this only matters for non-ASCII
            // characters in deviceId, since the Base64 text and the suffix are ASCII.
            byte[] hashed = sha256.digest(mergedSecretKey.getBytes());

            // Keeping the first half of the 32-byte digest gives a 16-byte key, i.e. AES-128.
            return new SecretKeySpec(
                    Arrays.copyOfRange(hashed, 0, hashed.length / 2),
                    "AES");
        } catch (NoSuchAlgorithmException e) {
            // Returns null when SHA-256 is unavailable.
            return null;
        }
    }

    /***
     * AES-GCM暗号化処理
     *
     * @param key 暗号鍵
     *
     * @param input データー
     *
     * @return byte[] 暗号化後のデーター
     *
     * ***/
    public byte[] aesGcmEncrypt(Key key, byte[] input) {

        try {

            // A fresh 12-byte IV is drawn on each call, so encrypting the same input twice gives
            // different output; the 128 below is the tag length in bits.
            final byte[] gcmIv = new SecureRandom().generateSeed(12);
            GCMParameterSpec gpsAESGCM = new GCMParameterSpec(128, gcmIv);
            // The associated data is the current time in milliseconds as a 20-digit zero-padded
            // decimal string, so 123 would become 00000000000000000123. It is authenticated but
            // not encrypted.
            byte[] serial = String.format("%020d", (new Date()).getTime()).getBytes();
            Cipher gcmCipher = Cipher.getInstance("AES/GCM/NoPadding");
            gcmCipher.init(Cipher.ENCRYPT_MODE, key, gpsAESGCM);
            // The AAD must be supplied before doFinal so that the tag covers the timestamp.
            gcmCipher.updateAAD(serial);
            // The result is the ciphertext followed by the 16-byte tag, so its length is the input
            // length plus 16.
            byte[] ciphertext = gcmCipher.doFinal(input);
            // The output is the IV (12 bytes), then the timestamp (20), then ciphertext and tag,
            // so a 10-byte input gives 12 + 20 + 26 = 58 bytes. A decrypting side must split at
            // these offsets and feed the 20 bytes back as AAD.
            ByteBuffer byteBuffer = ByteBuffer.allocate(gcmIv.length + serial.length + ciphertext.length);
            byteBuffer.put(gcmIv);  //12
            byteBuffer.put(serial); //20
            byteBuffer.put(ciphertext);
            return byteBuffer.array();
        } catch (AEADBadTagException e) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_UTILITY_ENCRYPTDATAERROR);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | IllegalArgumentException | IllegalStateException | UnsupportedOperationException e) {
            // Every listed failure, checked or runtime, becomes CARD_UTILITY_ENCRYPTDATAERROR.
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_UTILITY_ENCRYPTDATAERROR);
        }

    }

    /***
     * Length読み取り
     *
     * @param buffer Bytesデーター
     *
     * @param offset 開始インデックス
     *
     * @return intLength Length
     *
     * ***/
    public int readIntField(byte[] buffer, int offset) {

        int intLength;

        // Handles only the 82 form, two big-endian bytes (e.g. 82 01 2C gives 300). Any other
        // first byte is read as the length itself, unsigned, matching lengthPrefixSize.
        if (buffer[offset] == (byte) 0x82) {
            intLength = buffer[offset + 1] << 8;
            intLength |= buffer[offset + 2] & 0xff;
        } else {
            intLength = buffer[offset] & 0xff;
        }

        return intLength;

    }

    /***
     * 長さをバイトへ変換
     *
     * @param length 長さ
     *
     * @return encodedLength 長さバイト
     *
     * ***/
    public byte[] encodeLength(int length) {

        byte[] encodedLength;

        // Above 255 the length becomes two big-endian bytes with no 82 prefix, unlike
        // encodeApduLength, so 300 gives 01 2C. Up to 255 it is one byte, e.g. 200 gives C8.
        // Values above 65535 keep only their low 16 bits.
        if (length > 0xff) {
            encodedLength = new byte[2];
            encodedLength[0] = (byte) (length >> 8);
            encodedLength[1] = (byte) (length & 0xff);
        } else {
            encodedLength = new byte[1];
            encodedLength[0] = (byte) length;
        }

        return encodedLength;

    }

    /***
     * key値抽出処理
     *
     * @param buffer Bytesデーター
     *
     * @param keyId 開始インデックス
     *
     * @param expectedTags 予想TAG
     *
     * @return value 値
     *
     * ***/
    public byte[] extractTlvValue(byte[] buffer, int keyId, byte[] expectedTags) {

        // Lengthフィールド
        byte[] dataTypeField;

        //処理結果（TLV形式）
        int offset = keyId;
        byte[] value;

        // keyId is the offset of a two-byte tag that must equal expectedTags[0] and
        // expectedTags[1], else CARD_FACE_CERTERROR is thrown; expectedTags needs at least two
        // bytes.
        if (buffer[offset] != expectedTags[0] || buffer[offset + 1] != expectedTags[1]) {
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_FACE_CERTERROR);
        }
        offset += 2;
        // This array is built only for its length, which is the size of the length field after the
        // tag.
        dataTypeField = new byte[lengthPrefixSize(buffer, offset)];
        int intLength = readIntField(buffer, offset);
        offset += dataTypeField.length;
        // Example: DF 31 82 01 00 at keyId gives a 3-byte length field and length 256, so the
        // value is the 256 bytes starting at keyId + 5. copyOfRange zero-fills if the buffer ends
        // early.
        value = Arrays.copyOfRange(buffer, offset, offset + intLength);

        return value;
    }

    /***
     * Residence鍵を使ってMACコードを生成
     *
     * @param key 鍵
     *
     * @param data card ID
     *
     * @return MAC Code
     *
     * ***/
    public byte[] retailMac(byte[] key, byte[] data) {

        // A null key or null data returns null.
        if (key == null || data == null) {
            return null;
        }

        try {
            // k0 and k1 are the two 8-byte halves of the key, so a 16-byte key is expected;
            // copyRange takes 8-byte blocks the same way in the loop below.
            byte[] k0 = parser.copyRange(key, 0, 8);
            byte[] k1 = parser.copyRange(key, 8, 8);

            // CBC 8つごとにわけて DES - key 0
            Cipher des_0 = Cipher.getInstance("DES/CBC/NoPadding");
            DESKeySpec des_0_KeySpec = new DESKeySpec(k0);
            SecretKeyFactory des_0_KeyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey des_0_SecretKey = des_0_KeyFactory.generateSecret(des_0_KeySpec);
            // Each DES cipher uses a zero IV, and doFinal resets it to that IV. Each doFinal on
            // one 8-byte block is therefore plain DES of that block, and the chaining is done by
            // hand with xor.
            des_0.init(Cipher.ENCRYPT_MODE, des_0_SecretKey, new IvParameterSpec(new byte[8]));

            // CBC 8つごとにわけてDES - key 1
            Cipher des_1 = Cipher.getInstance("DES/CBC/NoPadding");
            DESKeySpec des_1_KeySpec = new DESKeySpec(k1);
            SecretKeyFactory des_1_KeyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey des_1_SecretKey = des_1_KeyFactory.generateSecret(des_1_KeySpec);
            // The middle cipher decrypts under k1, forming the decrypt step of the
            // encrypt-decrypt-encrypt applied to the last chained block.
            des_1.init(Cipher.DECRYPT_MODE, des_1_SecretKey, new IvParameterSpec(new byte[8]));

            // CBC 8つごとにわけて DES - key 0
            Cipher des_2 = Cipher.getInstance("DES/CBC/NoPadding");
            DESKeySpec des_2_KeySpec = new DESKeySpec(k0);
            SecretKeyFactory des_2_KeyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey des_2_SecretKey = des_2_KeyFactory.generateSecret(des_2_KeySpec);
            des_2.init(Cipher.ENCRYPT_MODE, des_2_SecretKey, new IvParameterSpec(new byte[8]));

            // Data is always padded to a multiple of 8 with 80 and zeros. An empty array makes
            // padIso9797 return null, and the NullPointerException that follows is caught below.
            byte[] paddingData = padIso9797(data, 8);
            byte[] stringGroup = new byte[8];
            // CBC-MAC under k0: the running value starts as eight zero bytes, and each block is
            // XORed into it and then DES-encrypted. A 12-byte message padded to 16 bytes takes two
            // rounds.
            for (int i = 0; i <= paddingData.length - 8; i += 8) {
                byte[] buffer = parser.copyRange(paddingData, i, 8);
                stringGroup = des_0.doFinal(xor(stringGroup, buffer));
            }
            stringGroup = des_1.doFinal(stringGroup);
            // After the k1 decryption the block is encrypted again under k0, and this 8-byte
            // result is the MAC.
            return des_2.doFinal(stringGroup);

        } catch (Throwable t) {
            // Any failure, including a wrong key length or a null from padding, maps to
            // CARD_RESIDENCE_RETAILMAC_ERROR.
            throw new ENinshoCardException(ENinshoCardExceptionType.CARD_RESIDENCE_RETAILMAC_ERROR);
        }

    }

}
