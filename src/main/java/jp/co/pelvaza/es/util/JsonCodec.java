/*
 * Thin helpers over Gson and Android Base64; each call builds a new Gson.
 */
package jp.co.pelvaza.es.util;

import android.util.Base64;

import com.google.gson.Gson;

public class JsonCodec {

    public <T> T fromJson(Class<T> classType,String str) {
        return new Gson().fromJson(str, classType);
    }

    public String toJson(Object object) {
        return new Gson().toJson(object);
    }

     /**
      * Output uses - and _ instead of + and /, with no line breaks and no trailing =.
      */
     public String encodeBase64(byte src[]){
        // URLセーフ・改行なし・パディングなし
        return Base64.encodeToString(src, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

}
