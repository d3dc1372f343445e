/*
 * Holds one key set: a unique key, a public key kept as text, and a private key kept either as a
 * PrivateKey object or as a string. The constructor sets at most one of the two private key forms,
 * and setPublicKey replaces the stored text with a PEM-style block.
 */
package jp.co.norratro.furari.App.Startup.Personal.Key;

import android.util.Base64;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 暗号鍵を保持するクラスです。
 */
public class KeyData implements Serializable {

    private String mUniqueKey;
    private String mPublicKey;
    private PrivateKey mPrivateKey;
    private String mPrivateKey21_22;
    
    /**
     * コンストラクタ
     * @param uniqueKey ユニークキー
     * @param publicKey 公開鍵
     * @param privateKey 秘密鍵（文字列の秘密鍵がない場合のみ保持）
     * @param privateKey21_22 文字列の秘密鍵
     */
    public KeyData(final String uniqueKey, final String publicKey, final PrivateKey privateKey, final String privateKey21_22) {

        this.mUniqueKey = uniqueKey;
        this.mPublicKey = publicKey;
        // When a string private key is supplied, the PrivateKey argument is discarded, so
        // getPrivateKey returns null.
        if(privateKey21_22 == null){
        	this.mPrivateKey = privateKey;
        }
        this.mPrivateKey21_22 = privateKey21_22;
    }

    /**
     * ユニークキーを取得します。
     * @return ユニークキー
     */
    public String getUniqueKey() {

        return mUniqueKey;
    }

    /**
     * 公開鍵を取得します。
     * @return 公開鍵
     */
    public String getPublicKey() {

        return mPublicKey;
    }

    /**
     * 秘密鍵を取得します。
     * @return 秘密鍵
     */
    public PrivateKey getPrivateKey() {

        return mPrivateKey;
    }

    /**
     * 秘密鍵を取得します。
     * @return 秘密鍵
     */
    public String getStringPrivateKey() {

        return mPrivateKey21_22;
    }

    /**
     * 公開鍵を設定します。
     * @param key 公開鍵 
     */
    public void setPublicKey(PublicKey key) {
    	
        // NO_CLOSE keeps Android's default line wrapping, so the Base64 body ends with a newline
        // before the closing marker.
        mPublicKey
            = "-----BEGIN PUBLIC KEY-----\n"
            + Base64.encodeToString(key.getEncoded(), Base64.NO_CLOSE)
            + "-----END PUBLIC KEY-----";
    }

 }
