/*
 * Robolectric checks of the util helpers, run against the app context from AppTestBase: a gzip
 * round trip, the fallback device UID, MD5 hex output, the SDK's localized texts and the stored
 * badge count.
 */
package com.milerix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.milerix.AppTestBase;
import com.milerix.util.gzip.APGZip;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class HelpersTest extends AppTestBase {

    @Test
    public void gzipRoundTrip() throws Exception {
        // Over 1024 bytes, with accents falling across the 1024-byte reads.
        String text = "Pression élevée, débit réduit\n".repeat(250);
        // Each 30-character line holds four 2-byte UTF-8 accents, so 250 copies give 8500 bytes.
        byte[] compressed = APGZip.compress(text);
        // 0x1f opens the gzip magic number, so compress produces gzip framing, not a bare deflate
        // stream.
        assertEquals((byte) 0x1f, compressed[0]);
        assertEquals(text, APGZip.decompressed(compressed));
    }

    @Test
    public void deviceUidIsDerivedWhenThePlatformRefusesTheTelephonyId() {
        // Dropping the stored UID forces getDeviceUID to build a new one instead of returning a
        // saved value.
        APPrefUtils.remove("PREFS_DEVICEUID");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The app holds READ_PHONE_STATE, but the TelephonyManager shadow is told to refuse it, so
        // the telephony id lookup fails even though the permission is granted.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);

        String uid = APDeviceUtils.getDeviceUID();
        // Parsing with UUID.fromString and printing it back only matches if the UID is already in
        // canonical UUID form.
        assertEquals(uid, UUID.fromString(uid).toString());
        assertEquals(uid, APPrefUtils.readString("PREFS_DEVICEUID", null));
    }

    @Test
    public void md5IsLowercaseHexWithLeadingZeros() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", APHashUtil.encryptToMd5(new byte[0]));
        // The digest of "a" starts with byte 0x0c, so this shows that single-digit bytes keep
        // their leading zero.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", APHashUtil.encryptToMd5("a".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void sdkTextsFallBackToEnglish() {
        assertEquals("Cancel", APLangUtils.getInstance().getString(inLanguage("de"), APLangUtils.TextKey.CANCEL));
        assertEquals("Annuler", APLangUtils.getInstance().getString(inLanguage("fr"), APLangUtils.TextKey.CANCEL));
        // A key with no English text gives null, not the key name or an empty string.
        assertNull(APLangUtils.getInstance().getString(inLanguage("de"), APLangUtils.TextKey.FEEDBACK_SEND));
    }

    private Context inLanguage(String language) {
        // The configuration is copied, so the app's own locale is left unchanged for the other
        // tests.
        Configuration configuration = new Configuration(app.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return app.createConfigurationContext(configuration);
    }

    @Test
    public void badgeCountsUpAndDown() {
        APBadgeUtils.addOneBadge(app);
        APBadgeUtils.addOneBadge(app);
        APBadgeUtils.removeOneBadge(app);
        // The default of -1 tells a missing key apart from a stored 0: two adds and one remove
        // leave 1.
        assertEquals(1, APPrefUtils.readInteger("BADGE_PREF_KEY", -1));
        APBadgeUtils.clearBadge(app);
        // Clearing stores 0 rather than removing the key, which would have given -1.
        assertEquals(0, APPrefUtils.readInteger("BADGE_PREF_KEY", -1));
    }
}
