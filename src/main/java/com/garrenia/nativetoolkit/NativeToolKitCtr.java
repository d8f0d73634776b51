/*
 * Exposes static Android device helpers to a Unity game: identifiers, battery broadcasts,
 * contacts, SMS, image picking and camera capture, locale, notification-permission checks,
 * settings screens, APK install, download progress and free disk space. Most methods act through
 * the Unity activity from MainActivity.getUnityActivity() or the application context from
 * AidianApplication.getContext(). Results reach Unity either as return values or as JSON objects
 * carrying a "Method" key, pushed through Common.SendToUnity. Gallery and camera requests keep
 * their JSON in static fields so a retry method can replay them after a permission prompt. The
 * battery receiver lives in one static field, and registration keeps at most one of them
 * registered.
 */
package com.garrenia.nativetoolkit;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.dradelin.Common.Common;
import com.dradelin.down.ApkUtil;
import com.dradelin.util.AidianApplication;
import com.dradelin.util.BitmapUtil;
import com.dradelin.util.Debug;
import com.dradelin.util.Util;
import com.bratadex.image.PhotoCropActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeToolKitCtr {
    /**
     * Lazily created shared instance; all the other members are static and do not read it.
     */
    private static NativeToolKitCtr _instance;

    /**
     * The one receiver currently registered for battery broadcasts, or null when none is
     * registered; it is set and cleared only by registBatteryReceiver and unregistBatteryReceiver.
     */
    private static BatteryReceiver batteryReceiver;
    /**
     * Set to true by initWifi and initBattery; the code here only writes these flags and never
     * reads them.
     */
    public static boolean initedWifi = false, initedBattery = false;

    /**
     * Request JSON from the last takeCameraShot call, kept so takeCameraShotPermmison can repeat
     * the same request after the camera permission prompt.
     */
    private static String cameraJson = "";

    /**
     * Creates the instance on first call and returns the same object afterwards; there is no
     * locking, so concurrent first calls could each build one.
     */
    public NativeToolKitCtr instance() {
        if (_instance == null) {
            _instance = new NativeToolKitCtr();
        }
        return _instance;
    }

    public static String getDeviceID() {
        return Util.getDeviceId(AidianApplication.getContext());
    }

    public static String getIMEICode() {
        return Util.getIMEI(AidianApplication.getContext());
    }

    public static String getAndroidID() {
        return Util.getAndroidID(AidianApplication.getContext());
    }

    public static void initBattery() {
        initedBattery = true;
        registBatteryReceiver();
    }

    /**
     * Re-registering forces a fresh report, because ACTION_BATTERY_CHANGED is a sticky broadcast
     * and a new registration receives the current battery state straight away.
     */
    public static void getBattery() {
        unregistBatteryReceiver();
        registBatteryReceiver();
    }

    /**
     * The field holds only the newest receiver, so an earlier one is unregistered first.
     */
    public static void registBatteryReceiver() {
        unregistBatteryReceiver();
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the latest battery level as soon
        // as it is registered, not only at the next change.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        batteryReceiver = new BatteryReceiver();
        MainActivity.getUnityActivity().registerReceiver(batteryReceiver, filter);
    }

    public static void unregistBatteryReceiver() {
        // Returning early when nothing is registered makes repeated calls do nothing;
        // unregistering a receiver that was never registered would throw IllegalArgumentException.
        if (batteryReceiver == null) {
            return;
        }

        MainActivity.getUnityActivity().unregisterReceiver(batteryReceiver);
        // Clearing the field lets the next unregister call return early.
        batteryReceiver = null;
    }

    public static void initWifi() {
        initedWifi = true;
        registWifiReceiver();
    }

    public static void getWifiState() {
        unregistWifiReceiver();
        registWifiReceiver();
    }

    public static void registWifiReceiver() {
    }

    public static void unregistWifiReceiver() {
    }

    public static void showAlert(String title, String message, String button) {
    }

    public static void showConfirm(String title, String message, String yesButton, String noButton) {
    }

    public static void rateThisApp(String appStoreID, String alertTitle, String alertMessage, String YesButton, String NoButton) {
    }

    public static int addImageToGallery(String filePath) {
        return 0;
    }

    /**
     * Builds a JSON object whose keys are consecutive indexes "0", "1", … and whose values hold
     * name and number, one entry per phone row.
     */
    public static String getContact() {
        ContentResolver contentResolver = AidianApplication.getContext().getContentResolver();
        // Queries phone-number rows, so a contact with two numbers produces two entries.
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        try {
            JSONObject contacts = new JSONObject();
            int index = 0;
            // The index moves only for kept rows, so keys have no gaps. Example: rows (A,"123"),
            // (B,""), (C,"456") give {"0":{A,123},"1":{C,456}}.
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                JSONObject contact = new JSONObject();
                // String.valueOf turns a null name into the text "null" rather than omitting the
                // key.
                contact.put("name", String.valueOf(name));
                contact.put("number", String.valueOf(number));
                contacts.put(String.valueOf(index), contact);
                index++;
            }
            cursor.close();
            return contacts.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Expects JSON with "number" and "content"; both keys must be present, or the composer opens
     * with an empty recipient and empty body.
     */
    public static void openPhoneMessage(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String phone = "";
            String msg = "";
            if (obj.has("number") && obj.has("content")) {
                phone = obj.get("number").toString();
                msg = obj.get("content").toString();
            }
            // The smsto: scheme with ACTION_SENDTO opens an SMS composer rather than sending, so
            // the user still confirms the message.
            Uri uri = Uri.parse("smsto:" + phone);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra("sms_body", msg);
            MainActivity.getUnityActivity().startActivity(it);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendEmail(String to, String cc, String bcc, String subject, String body, String filePath) {
    }

    public static void scheduleLocalNotification(String guid, String message, int hours, int minutes, String repeat, boolean badge, String sound, String extra) {
    }

    public static void clearLocalNotification(int badgeNumber) {
    }

    public static void clearAllLocalNotifications() {
    }

    /**
     * Saves the file at filePath to the gallery and always reports back under Method
     * "AddImageToGallery": res 0 on success, -1 with info "File not found" when the file is
     * absent, -2 with the exception text when saving throws.
     */
    public static void addImageToGalleryV2(String filePath, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("Method", "AddImageToGallery");
            File f = new File(filePath);
            if (f.exists()) {
                BitmapUtil.saveImageToGallery(MainActivity.getUnityActivity(), filePath, message);
                json.put("res", 0);
            } else {
                json.put("res", -1);
                json.put("info", "File not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json.put("Method", "AddImageToGallery");
                json.put("res", -2);
                json.put("info", e.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } finally {
            // Running in finally means Unity gets exactly one reply on every path, including the
            // -2 error path.
            Common.SendToUnity(json);
        }
    }

    public static void pickImageFromGallery(String jsonStr) {
        Debug.Warning("Select image from gallery");
        // Stored so pickImageFromGalleryPermmison can replay the same request later.
        galleryJson = jsonStr;
        picSelect(jsonStr, 0);
    }

    private static String galleryJson = "";

    public static void pickImageFromGalleryPermmison() {
        pickImageFromGallery(galleryJson);
    }

    public static void takeCameraShot(String jsonStr) {
        Debug.Warning("Open camera");
        cameraJson = jsonStr;
        // Runtime permissions exist only from API 23; older devices grant the camera permission at
        // install time and go straight to capture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = MainActivity.getUnityActivity().getApplicationContext();
            if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request code 10003 marks the permission result; the call stops here, and a later
                // takeCameraShotPermmison call with the stored JSON retries once the user has
                // answered.
                MainActivity.getUnityActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 10003);
                return;
            }
        }
        picSelect(jsonStr, 1);
    }

    public static void takeCameraShotPermmison() {
        takeCameraShot(cameraJson);
    }

    /**
     * Unlike the camera path, no permission is checked here before the request is handed on.
     */
    public static void pickContact(String jsonStr) {
        Debug.Warning("Pick contact");
        picSelect(jsonStr, 2);
    }

    /**
     * Starts PhotoCropActivity with "action" set to 0 for gallery, 1 for camera or 2 for contact,
     * as the callers pass it, plus an optional target size parsed from "_width" and "_height".
     */
    static void picSelect(String jsonStr, int action) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            int Width = 0, Height = 0;
            // Both keys must be present; with only one, the size stays 0 by 0 and no size is
            // passed on.
            if (obj.has("_height") && obj.has("_width")) {
                Height = Integer.parseInt(obj.get("_height").toString());
                Width = Integer.parseInt(obj.get("_width").toString());
            }
            Intent intent = new Intent(MainActivity.getUnityActivity(), PhotoCropActivity.class);
            intent.putExtra("action", action);
            // A size is passed only when both values share a sign. Example: 200 by 300 passes
            // width 200, height 300; 200 by 0 or 200 by -1 passes none, and PhotoCropActivity uses
            // its own default.
            if ((Height > 0 && Width > 0) || (Height < 0 && Width < 0)) {
                intent.putExtra("width", Width);
                intent.putExtra("height", Height);
            }
            MainActivity.getUnityActivity().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the SIM's ISO country code and falls back to the default locale's country, so a
     * device with a SIM from one country and a UI locale from another reports the SIM country.
     */
    public static String getLocale() {
        Debug.Warning("Get Locale");
        Locale def = Locale.getDefault();
        try {
            TelephonyManager tm = (TelephonyManager) MainActivity.getUnityActivity().getSystemService(
                    Context.TELEPHONY_SERVICE);
            String code = tm.getSimCountryIso();
            // Only a two-letter code is trusted. Example: "cn" becomes "CN"; an empty string or
            // null from a device without a SIM falls back to the default locale's country.
            if (code != null && code.length() == 2) {
                return code.toUpperCase(Locale.US);
            }
        } catch (Exception e) {
            def = Locale.getDefault();
        }
        return def.getCountry();
    }

    public static String getLanuageCode() {
        // Returns the language of the activity's current configuration (for example "en"), which
        // can differ from the SIM-based country that getLocale returns.
        return MainActivity.getUnityActivity().getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean wasLaunchedFromNotification() {
        // Reads a boolean extra from the intent that started the activity, defaulting to false
        // when it is absent.
        boolean fromNotification = MainActivity.getUnityActivity().getIntent().getBooleanExtra("fromNotification", false);
        Debug.Warning("Launched from notification : " + fromNotification);
        return fromNotification;
    }

    public static void SetTags(String Json) {
    }

    public static void DeleteTag(String Tag) {
    }

    public static void SetAlias(String Alias) {
    }

    public static void StartPushService() {
    }


    public static void getSysLocation() {
    }


    /**
     * Asks AppOpsManager, through reflection, whether the app may post notifications, and sends
     * the result to Unity as Method "OnNotifyPushCallBack": res 0 when allowed, -1 otherwise.
     */
    public static void getAndroidSettingState() {
        Debug.Log("---------------调用安卓设置状态开始---------------");
        Context context = AidianApplication.getContext();
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow and OP_POST_NOTIFICATION are hidden members, so they are looked up by
            // name; if either is missing, the outer catch only logs and Unity gets no reply.
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to get is ignored and the op's integer
            // code is read.
            int value = (int) opPostNotificationValue.get(Integer.class);
            int mode = (int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);

            if (mode == AppOpsManager.MODE_ALLOWED) {
                Debug.Log("---------------yes---------------");
                try {
                    JSONObject json = new JSONObject();
                    json.put("Method", "OnNotifyPushCallBack");
                    json.put("res", 0);
                    Common.SendToUnity(json);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                Debug.Log("---------------no---------------");
                try {
                    JSONObject json = new JSONObject();
                    json.put("Method", "OnNotifyPushCallBack");
                    json.put("res", -1);
                    Common.SendToUnity(json);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goToSetting() {
        // BASE is API level 1, so this condition holds on every device and the main Settings
        // screen opens.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.BASE) {
            Intent mIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            Debug.Log("---------------系统系统系统---------------");
            MainActivity.getUnityActivity().startActivity(mIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Debug.Log("---------------系统系统系统---------------");
            Intent mIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            MainActivity.getUnityActivity().startActivity(mIntent);
        }

    }

    /**
     * Chooses the check by API level: the notification-service query from API 26 and the app-ops
     * query below it.
     */
    public static boolean isNotifyEnabled() {
        Context mContext = AidianApplication.getContext();
        boolean isOpened = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isOpened = hasOpenNotiV26(mContext);
        } else {
            isOpened = hasOpenNotiV19(mContext);
        }
        return isOpened;
    }

    public static boolean checkStoragePermission() {
        Context mContext = AidianApplication.getContext();
        // Checks only read access to external storage; write access is not checked.
        int storagePermission = ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return storagePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same reflective app-ops check as getAndroidSettingState, but it returns the answer and
     * yields false when reflection fails.
     */
    private static boolean hasOpenNotiV19(Context mContext) {
        AppOpsManager mAppOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        String pkg = mContext.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Calls the hidden getService and areNotificationsEnabledForPackage through reflection and
     * setAccessible.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static boolean hasOpenNotiV26(Context mContext) {
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        String pkg = mContext.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Method getService = notificationManager.getClass().getDeclaredMethod("getService");
            getService.setAccessible(true);
            Object iNotificationManager = getService.invoke(notificationManager);
            Method areNotificationsEnabled = iNotificationManager.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, int.class);
            areNotificationsEnabled.setAccessible(true);
            return (boolean) areNotificationsEnabled.invoke(iNotificationManager, pkg, uid);
        } catch (Exception e) {
            // Any reflection failure is reported as enabled, the opposite of the false that
            // hasOpenNotiV19 returns on failure.
            return true;
        }
    }

    /**
     * Builds an intent to the app's notification or details settings that fits the running API
     * level, then starts it from the Unity activity.
     */
    public static void jump2Notification() {
        Intent intent = new Intent();
        // API 26 and above open the app-details page with the package in a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", AidianApplication.getContext().getApplicationContext().getPackageName(), null));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", AidianApplication.getContext().getApplicationContext().getPackageName());
            intent.putExtra("app_uid", AidianApplication.getContext().getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + AidianApplication.getContext().getApplicationContext().getPackageName()));
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Gingerbread (API 9) and later use the public app-details action; API 8 and below
            // address the settings activity directly by class name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", AidianApplication.getContext().getApplicationContext().getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", AidianApplication.getContext().getApplicationContext().getPackageName());
            }
        }
        MainActivity.getUnityActivity().startActivity(intent);
    }

    /**
     * 获取系统版本号
     */
    public static String getVersionID() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取API级别
     */
    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 安装apk
     *
     * @param filePath apk文件路径
     */
    public static void installApk(String filePath) {
        ApkUtil.installApkIntent(MainActivity.getUnityActivity().getApplicationContext(), filePath);
    }

    /**
     * 通知Unity下载进度
     */
    public static void DownloadChange(String progress) {
        // Progress reaches Unity twice: once as JSON through Common.SendToUnity and once as a
        // direct UnitySendMessage to the NativeToolkit object's OnDownloadChange.
        try {
            JSONObject json = new JSONObject();
            json.put("Method", "OnDownloadChange");
            json.put("progress", String.valueOf(progress));
            Common.SendToUnity(json);
            UnityPlayer.UnitySendMessage("NativeToolkit", "OnDownloadChange", String.valueOf(progress));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 判断GPS是否开启
     *
     * @return true 表示开启
     */
    public static boolean isGpsEnable() {
        LocationManager lm = (LocationManager) MainActivity.getUnityActivity().getSystemService(Context.LOCATION_SERVICE);
        // Reports only whether the GPS provider is switched on, not whether the app holds location
        // permission.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 打开gps服务
     */
    public static void openGPS() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 0 is passed with the location settings screen; the GPS state can be read
        // again with isGpsEnable once the user returns.
        MainActivity.getUnityActivity().startActivityForResult(intent, 0);
    }

    /**
     * 打开应用详情设置页
     */
    public static void openAppDetailsSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", MainActivity.getUnityActivity().getPackageName(), null));
        // Request code 10002 identifies the return from the app-details screen in the activity's
        // result handler.
        MainActivity.getUnityActivity().startActivityForResult(intent, 10002);
    }

    public static void openSystemUI(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // The "settings" value is used as the intent action string, so any settings action can
            // be opened; without the key nothing happens.
            if (obj.has("settings")) {
                Intent localIntent = new Intent(obj.get("settings").toString());
                MainActivity.getUnityActivity().startActivity(localIntent);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * 获取磁盘可用空间
     *
     * @return byte
     */
    public static long GetFreeDiskSpace() {
        // Returns available bytes on the volume that holds the app's external files directory, or
        // -1 on any failure.
        try {
            // getExternalFilesDir can return null when shared storage is unavailable;
            // path.getPath() then throws and the catch returns -1.
            File path = AidianApplication.getContext().getExternalFilesDir(null);
            StatFs stat = new StatFs(path.getPath());
            long blockSize = 0;
            long availableBlocks = 0;
            // getAvailableBytes exists from API 18; older devices multiply the block count by the
            // block size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return stat.getAvailableBytes();
            }

            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
            // The int results are held in longs, so the product does not overflow. Example:
            // 1,000,000 blocks of 4096 bytes give 4,096,000,000, which is beyond the int range.
            return availableBlocks * blockSize;

        } catch (Throwable t) {
            Debug.Error(t.getLocalizedMessage());
        }

        return -1;
    }
}
