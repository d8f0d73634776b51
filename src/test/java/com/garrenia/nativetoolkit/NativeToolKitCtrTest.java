/*
 * Checks NativeToolKitCtr's static device, settings, gallery, contacts and download calls against
 * Robolectric's shadow services. Each test first sets a shadow state, such as telephony, disk
 * stats, a sticky broadcast, permissions or a provider. It then calls a static method and checks
 * its return value, the intents the activity started (read oldest first through started()) or the
 * last JSON sent to Unity under a Method (through sent()).
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.providers.contacts.ContactsProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

public class NativeToolKitCtrTest extends GameTestCase {

    @Test
    public void deviceIdsAreTheImeiWhereReadableElseTheAndroidId() {
        // Writes the Android ID that the device ID falls back to.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", NativeToolKitCtr.getAndroidID());
        // The shadow telephony manager has no IMEI yet, so getIMEICode gives an empty string and
        // getDeviceID falls back to the Android ID.
        assertEquals("", NativeToolKitCtr.getIMEICode());
        assertEquals("a1b2c3d4e5f60718", NativeToolKitCtr.getDeviceID());

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", NativeToolKitCtr.getIMEICode());
        // Once an IMEI can be read, it takes precedence over the Android ID.
        assertEquals("356938035643809", NativeToolKitCtr.getDeviceID());
    }

    @Test
    public void localeIsATwoLetterSimCountryElseTheDefaultCountry() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("fr");
        // The SIM country is upper-cased, so "fr" becomes "FR".
        assertEquals("FR", NativeToolKitCtr.getLocale());
        shadowOf(telephony).setSimCountryIso("");
        // An empty SIM country falls back to the default locale's country.
        assertEquals(Locale.getDefault().getCountry(), NativeToolKitCtr.getLocale());
    }

    @Test
    public void platformFactsComeFromTheDevice() {
        // registerStats takes total, free and available blocks: 100, 20 and 10 here.
        ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 100, 20, 10);
        // Free space counts available blocks, not free ones: 10 blocks times the shadow block
        // size.
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, NativeToolKitCtr.GetFreeDiskSpace());
        assertEquals(Build.VERSION.RELEASE, NativeToolKitCtr.getVersionID());
        assertEquals(35, NativeToolKitCtr.getAPILevel());
        assertEquals(Locale.getDefault().getLanguage(), NativeToolKitCtr.getLanuageCode());
        assertFalse(NativeToolKitCtr.wasLaunchedFromNotification());
        // After a launch with the extra fromNotification set to true, the call reports true.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromNotification", true)).setup();
        assertTrue(NativeToolKitCtr.wasLaunchedFromNotification());
    }

    @Test
    public void batteryLevelAndChargingReachUnityOnInitAndEachAsk() throws Exception {
        // Level 150 out of scale 200 with status charging, sent as sticky so initBattery reads it
        // at once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 150).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        NativeToolKitCtr.initBattery();
        JSONObject battery = sent("OnBatteryChange");
        // 150 / 200 gives 75 percent.
        assertEquals(75, battery.getInt("level"));
        assertTrue(battery.getBoolean("charging"));
        NativeToolKitCtr.getBattery();
        // initBattery and getBattery each sent one message.
        assertEquals(2, unity().size());
    }

    @Test
    public void contactsListEveryPhoneRowWithANumber() throws Exception {
        // Before the contacts provider is registered, the query gives an empty string.
        assertEquals("", NativeToolKitCtr.getContact());
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        addContact("Ann Lee", "555-0100");
        // A row with an empty number, which is left out.
        addContact("No Number", "");
        // A row with a null name, which is kept and written as the string "null".
        addContact(null, "555-0199");
        JSONObject contacts = new JSONObject(NativeToolKitCtr.getContact());
        // Two of the three rows remain, keyed "0" and "1" by position.
        assertEquals(2, contacts.length());
        assertEquals("555-0100", contacts.getJSONObject("0").getString("number"));
        assertEquals("Ann Lee", contacts.getJSONObject("0").getString("name"));
        assertEquals("null", contacts.getJSONObject("1").getString("name"));
    }

    @Test
    public void imageIsCopiedToTheGalleryAndMissingFileIsReported() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        // Three bytes are enough, since the copy is checked by length and never decoded.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        NativeToolKitCtr.addImageToGalleryV2(image.getPath(), "Saved to album");
        assertEquals(0, sent("AddImageToGallery").getInt("res"));
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png");
        // The copy keeps its name in the public Pictures directory and holds the same three bytes.
        assertEquals(3, copy.length());
        // The copy is handed to the media scanner so the gallery lists it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getPath()));
        assertEquals("Saved to album", ShadowToast.getTextOfLatestToast());

        NativeToolKitCtr.addImageToGalleryV2(new File(activity.getCacheDir(), "gone.png").getPath(), "Saved to album");
        // A missing source file is reported with res -1.
        assertEquals(-1, sent("AddImageToGallery").getInt("res"));
    }

    @Test
    public void settingsScreensAndTheSmsComposerAreOpened() {
        NativeToolKitCtr.openPhoneMessage("{\"number\":\"555\",\"content\":\"hi\"}");
        Intent sms = started().intent;
        // With a number and content, the data is smsto:555 and the text goes into sms_body.
        assertEquals("smsto:555", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        NativeToolKitCtr.openPhoneMessage("{\"number\":\"555\"}");
        // Without content, the data is smsto: with no number.
        assertEquals("smsto:", started().intent.getDataString());

        NativeToolKitCtr.goToSetting();
        assertEquals(Settings.ACTION_SETTINGS, started().intent.getAction());
        NativeToolKitCtr.jump2Notification();
        assertEquals("package:" + activity.getPackageName(), started().intent.getDataString());
        // The value under "settings" becomes the intent action.
        NativeToolKitCtr.openSystemUI("{\"settings\":\"android.settings.WIFI_SETTINGS\"}");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().intent.getAction());
        NativeToolKitCtr.openAppDetailsSetting();
        ShadowActivity.IntentForResult details = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
        // App details settings start for result with request code 10002, and GPS settings with
        // code 0.
        assertEquals(10002, details.requestCode);
        NativeToolKitCtr.openGPS();
        assertEquals(0, started().requestCode);
    }

    @Test
    public void settingStatesAreReadFromTheSystem() throws Exception {
        assertTrue(NativeToolKitCtr.isGpsEnable());
        // Storage permission reads false until the shadow application grants
        // READ_EXTERNAL_STORAGE.
        assertFalse(NativeToolKitCtr.checkStoragePermission());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(NativeToolKitCtr.checkStoragePermission());
        NativeToolKitCtr.getAndroidSettingState();
        // Notifications are allowed by default, so res is 0.
        assertEquals(0, sent("OnNotifyPushCallBack").getInt("res"));
    }

    @Test
    public void apkIsHandedToTheInstallerAndDownloadProgressToUnity() throws Exception {
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        NativeToolKitCtr.installApk(apk.getPath());
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is shared through the FileProvider authority under its "apk" root, with the
        // Android package MIME type. GameTestCase clears FileProvider's cache so that this root
        // points into this test's directories.
        assertEquals("content://com.garrenia.nativetoolkit.fileprovider/apk/game.apk", install.getDataString());

        NativeToolKitCtr.DownloadChange("42");
        assertEquals("42", sent("OnDownloadChange").getString("progress"));
        // Progress goes out twice: as JSON to SDKMgr, and as raw text to
        // NativeToolkit.OnDownloadChange.
        assertTrue(unity().contains("NativeToolkit.OnDownloadChange: 42"));
    }
}
