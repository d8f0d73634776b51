/*
 * Default platform layer behind SdkBaseInterface. It pauses and resumes the battery and Wi-Fi
 * receivers kept by NativeToolKitCtr, sets the Bugly device model, checks and opens notification
 * settings, drives the vibrator, and reports a chat-window close to Unity as JSON through Common.
 * Login, payment, exit, float-button and contact calls are empty methods here, and Init returns 0.
 */
package com.dradelin.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.dradelin.Common.Common;
import com.dradelin.Common.UnityConst;
import com.dradelin.util.AidianApplication;
import com.garrenia.nativetoolkit.MainActivity;
import com.garrenia.nativetoolkit.NativeToolKitCtr;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础SDK实现，提供通用功能，其余接口为空实现
 */

public class SdkBase implements SdkBaseInterface {
    @Override
    public void onCreate() {

    }

    /**
     * Only receivers whose inited flag is set are touched. onResume reads the same flags, so a
     * receiver comes back only if its flag is still set after unregistering.
     */
    @Override
    public void onPause() {
        if (NativeToolKitCtr.initedBattery) {
            NativeToolKitCtr.unregistBatteryReceiver();
        }
        if (NativeToolKitCtr.initedWifi) {
            NativeToolKitCtr.unregistWifiReceiver();
        }
    }

    @Override
    public void onResume() {
        if (NativeToolKitCtr.initedBattery) {
            NativeToolKitCtr.registBatteryReceiver();
        }
        if (NativeToolKitCtr.initedWifi) {
            NativeToolKitCtr.registWifiReceiver();
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 65478 is handled, and resultCode and data are ignored. Unity receives
        // a message whose Method is OnLiveChatVisible, with visible set to false.
        if(requestCode == 65478){
            //关闭客服窗口回调
            JSONObject objs = new JSONObject();
            try {
                objs.put(UnityConst.MethodKey,"OnLiveChatVisible");
                objs.put("visible",false);
            } catch (JSONException e) {
                // A put failure is only logged. The object is still sent, and if it lacks the
                // method key, Common drops it with an error.
                e.printStackTrace();
            }
            Common.SendToUnity(objs);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void Login(String value) {

    }

    @Override
    public void Logout(String value) {

    }

    @Override
    public void Pay(String value) {

    }

    @Override
    public int Init(String Version) {
        return 0;
    }

    @Override
    public void SubmitExtendData(String value) {

    }

    @Override
    public void ExitGame(String value) {

    }

    @Override
    public void SetDeviceModel(String deviceModel) {
         // Uses the application context rather than the Unity activity, so this works without an
         // activity reference.
         CrashReport.setDeviceModel(AidianApplication.getContext(), deviceModel);
    }

    @Override
    public void CreateFloatButton(String value) {

    }

    @Override
    public void DestoryFloatButton(String value) {

    }

    @Override
    public boolean HavePushPermission() {
        // Reads the app-wide notification switch, not the state of any single channel.
        Context context = AidianApplication.getContext();
        NotificationManagerCompat notification = NotificationManagerCompat.from(context);
        return notification.areNotificationsEnabled();
    }

    @Override
    public void OpenPushPermission() {
        Context context = AidianApplication.getContext();
        String pkgName = context.getPackageName();
        int uid = context.getApplicationInfo().uid;

        Intent intent = null;

        try {
            intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
            // application context, not on an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkgName);
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid);
            intent.putExtra("app_package", pkgName);
            intent.putExtra("app_uid", uid);
            context.startActivity(intent);
        } catch (Exception e) {
            // If the notification settings screen can't be started, for example with
            // ActivityNotFoundException, this falls back to the app's general details page,
            // addressed by a package: URI built from the package name.
            intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", pkgName, null));
            context.startActivity(intent);
        }
    }

    @Override
    public void StartVibrator(String[] pattern, String[] amplitudes, String repeat) {
        // Vibration goes through the Unity activity's system service. Devices without a vibrator
        // return silently from each vibrate method.
        Vibrator vibrator = (Vibrator) MainActivity.getUnityActivity().getSystemService(Context.VIBRATOR_SERVICE);

        if (!vibrator.hasVibrator()) {
            return;
        }

        // Every pattern and amplitude entry is parsed from a decimal string. A non-numeric entry
        // throws NumberFormatException, which this method does not catch.
        long[] patternArray = new long[pattern.length];

        int key = 0;
        for (int i = 0; i < pattern.length; ++i) {
            patternArray[i] = Long.valueOf(pattern[i]);
        }

        int[] amplitudeArray = new int[amplitudes.length];

        while (key < amplitudes.length) {
            amplitudeArray[key] = Integer.valueOf(amplitudes[key]);
            ++key;
        }

        // repeat is the pattern index to loop back to, or -1 to play once. A looping pattern keeps
        // going until StopVibrator cancels it.
        int repeatKey = Integer.valueOf(repeat);

        // Below API 26 the amplitudes are parsed but unused, and the timings alternate between off
        // and on. From API 26, createWaveform pairs each timing with the amplitude at the same
        // index (0 meaning off), so both arrays need the same length. For example, timings
        // [100,200] with amplitudes [255,0] vibrate at full strength for 100 ms, then rest for 200
        // ms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            vibrator.vibrate(patternArray, repeatKey);
        } else {
            vibrator.vibrate(VibrationEffect.createWaveform(patternArray, amplitudeArray, repeatKey));
        }


    }

    @Override
    public void StartVibratorOnce(String duration, String amplitude) {
        Vibrator vibrator = (Vibrator) MainActivity.getUnityActivity().getSystemService(Context.VIBRATOR_SERVICE);

        if (!vibrator.hasVibrator()) {
            return;
        }

        // duration is in milliseconds. amplitude counts only from API 26, where createOneShot
        // accepts 1 to 255 or VibrationEffect.DEFAULT_AMPLITUDE (-1).
        Long time = Long.valueOf(duration);
        int amplitudeValue = Integer.valueOf(amplitude);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            vibrator.vibrate(time);
        } else {
            vibrator.vibrate(VibrationEffect.createOneShot(time, amplitudeValue));
        }
    }

    @Override
    public void StopVibrator() {
        // Cancels whatever is running, including a repeating waveform started by StartVibrator.
        Vibrator vibrator = (Vibrator) MainActivity.getUnityActivity().getSystemService(Context.VIBRATOR_SERVICE);

        if (!vibrator.hasVibrator()) {
            return;
        }

        vibrator.cancel();
    }

    @Override
    public void Contact(String data) {

    }


}
