/*
 * Passes strings to Unity through UnityPlayer.UnitySendMessage. The JSONObject overload, the
 * plain-string overload and Save2PlayerPrefs all target the receiver object UnityObjName.
 */
package com.dradelin.Common;

import com.dradelin.util.Debug;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class Common {
    public static void SendToUnity(String unityObjName,String unityMethodName, String callbackStr){
        UnityPlayer.UnitySendMessage(unityObjName,unityMethodName, callbackStr);
    }

    public static void SendToUnity(JSONObject jsonObject){

        // A null object, or one without the method key, is never sent. Only an error is logged, so
        // the caller gets no failure signal.
        if(jsonObject != null && jsonObject.has(UnityConst.MethodKey)){
            SendToUnity(UnityConst.UnityObjName,UnityConst.NotifyMethodName,jsonObject.toString());
        }else {
            Debug.Error(String.format("当前Json对象找不到%s键值，回调失败！",UnityConst.MethodKey));
        }

    }
    /**
     * Unlike the JSONObject overload, this sends the raw string with no method-key check, so text
     * built elsewhere (such as Gson output) goes through as is.
     */
    public static void SendToUnity(String callbackStr){
        SendToUnity(UnityConst.UnityObjName,UnityConst.NotifyMethodName,callbackStr);
    }
    /**
     * 通知Unity保存数据到PlayerPrefs
     * @param value
     */
    public static void Save2PlayerPrefs(String value) {
        Common.SendToUnity(UnityConst.UnityObjName, UnityConst.Save2PlayerPrefsMethodName, value);
    }
}
