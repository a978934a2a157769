/*
 * Produces a lowercase hex MD5 digest, either of raw bytes or of an object's Java serialization
 * form. It returns null when MD5 is unavailable or serialization fails.
 */
package com.milerix.util;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class APHashUtil {

    public static String encryptToMd5(byte[] data) {
        StringBuffer stringBuilder;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            byte messageDigestMD5[] = messageDigest.digest();
            stringBuilder = new StringBuffer();
            for (int index = 0; index < messageDigestMD5.length; ++index) {
                // Masking with 0xFF stops sign extension, so byte -1 gives ff rather than
                // ffffffff. The padding below turns 0x0a into 0a, which keeps the result at 32
                // characters.
                String hexString = Integer.toHexString(0xFF & messageDigestMD5[index]);
                while (hexString.length() < 2)
                    hexString = "0" + hexString;
                stringBuilder.append(hexString);
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException exception) {
            return null;
        }
    }

    public static String encryptToMd5(Object object) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(out);
            // Objects that are not Serializable throw here and yield null.
            oos.writeObject(object);
            return encryptToMd5(out.toByteArray());
        } catch (Exception e) {
            return null;
        }
    }
}
