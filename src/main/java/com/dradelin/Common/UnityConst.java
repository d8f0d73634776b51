/*
 * Holds the fixed strings shared between the Android side and Unity. These are the receiver object
 * and method names that Common passes to UnitySendMessage, the key that names a JSON payload's
 * callback, and the values placed under that key. Each value is sent as plain text, so editing one
 * changes exactly what the Unity side receives.
 */
package com.dradelin.Common;

/**
 * 调用Unity过程中需要用到的固定字符串常量
 */

public class UnityConst {
    //Unity中接收回调的对象名
    public static final String UnityObjName = "SDKMgr";

    //统一的sdk通信函数
    public static final String NotifyMethodName = "AndroidNotifyHandle";
    //保存到PlayerPrefs的方法
    public static final String Save2PlayerPrefsMethodName = "Save2PlayerPrefs";

    //JsonObj中用来判断回调方法的字段
    public static final String MethodKey = "Method";
    //初始化SDK的方法
    public static final String InitSDKMethodName = "InitSDk";
    //登录的方法
    public static final String LoginMethodName = "Login";
    //登出的方法
    public static final String LogoutMethodName = "Logout";
    //支付的方法
    public static final String PayMethodName = "Pay";
    //分享的方法
    public static final String ShareMethodName = "Share";
    //内购的方法
    public static final String IAPMethodName = "IAP";
    //谷歌登录回调
    public static final String GoogleLoginCallback = "GoogleLoginCallback";
    //谷歌登录失败
    public static final String GoogleLoginFail = "GoogleLoginFail";
    //谷歌登出回调
    public static final String GoogleLogoutCallback = "GoogleLogoutCallback";
    //Facebook分享回调
    public static final String FacebookShareCalllback = "FacebookShareCalllback";
    /**
     * Method value for a failed Facebook video share, sent separately from the share callback name
     * above it.
     */
    public static  final String FacebookVideoShareFail = "FacebookVideoShareFail";

    /**
     * Method value for a location result. The constant name differs from the string it holds, so
     * search for the value when tracing it on the Unity side.
     */
    public static final String GetLocation = "OnGetLocation";
    //退出游戏
    public static final String ExitMethodName = "Exit";
    //商品列表方法
    public static final String ProductListMethodName = "ProductList";
    //消耗商品方法
    public static final String IAPConsume = "IAPConsume";
    //电池变化
    public static final String BatteryChange = "OnBatteryChange";
    //网络变化
    public static final String WifiChange = "OnWifiChange";
    //添加图片到相册
    public static final String AddImageToGallery = "AddImageToGallery";
    //记录权限
    public static final String RecordPersimission = "RecordPersimission";
    //记录权限被拒绝
    public static final String PersimissionDenied = "PersimissionDenied";
    //下载回调
    public static final String DownloadChange  = "OnDownloadChange";
    //深度链接通知
    public static final String DeepLinkNotify = "DeepLinkNotify";
    //NotifyPush
    public static final String  NotifyPush = "OnNotifyPushCallBack";


}
