package utils;

import com.unity3d.player.UnityPlayer;

public class TrackingEvents {
    /**
     * Hands the message to the named Unity object's method.
     */
    public static void sendMessage(String unityObjName, String unityMethodName, String message) {
        UnityPlayer.UnitySendMessage(unityObjName, unityMethodName, message);
    }
}
