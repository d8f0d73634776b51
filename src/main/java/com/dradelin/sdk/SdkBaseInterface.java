/*
 * Contract that SdkBase implements for the native side: activity lifecycle forwarding,
 * string-payload calls for account, payment, exit and contact, and an Init that returns an int. It
 * also covers push-permission checks and vibration, whose numeric arguments arrive as strings and
 * are parsed by the implementation.
 */
package com.dradelin.sdk;

import android.content.Intent;

public interface SdkBaseInterface {
    void onCreate();

    void onPause();

    void onResume();

    void onDestroy();



    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRestart();

    void onStop();

    void Login(String value);

    void Logout(String data);

    //发起支付
    void Pay(String data);

    int Init(String config);

    void SubmitExtendData(String data);

    void ExitGame(String data);

    void SetDeviceModel(String deviceModel);

    void CreateFloatButton(String value);

    void DestoryFloatButton(String value);

    boolean HavePushPermission();

    void OpenPushPermission();

    void  StartVibrator( String[] pattern, String[] amplitudes, String repeat);

    void StartVibratorOnce(String duration, String amplitude);

    void StopVibrator();

    void Contact(String zenDeskSettings);
}
