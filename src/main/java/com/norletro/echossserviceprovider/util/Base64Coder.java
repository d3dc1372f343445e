package com.norletro.echossserviceprovider.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Coder {

    private Base64Coder() {
    }

    // Standard Base64 (with padding, no line breaks) of the string's UTF-8 bytes, as used for the
    // Basic authorization header.
    public static String encodeString(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
