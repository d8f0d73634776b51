/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not to be had here). It holds the
 * activity Unity runs in and, in place of delivering messages to Unity's C# objects, logs each one
 * under the tag "Unity" as "object.method: text", so that every message is visible.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String text) {
        Log.i("Unity", object + "." + method + ": " + text);
    }
}
