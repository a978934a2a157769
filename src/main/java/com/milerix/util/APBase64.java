package com.milerix.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class APBase64 {

    /**
     * Base64 of the UTF-8 bytes of the text, on one line. A null text gives an empty string.
     */
    public static String encodeStrtoStr(String text) {
        if (text == null)
            return "";
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
