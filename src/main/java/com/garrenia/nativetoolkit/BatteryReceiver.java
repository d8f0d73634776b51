/*
 * Turns battery broadcasts into an OnBatteryChange message for Unity carrying a whole-number
 * percentage and a charging flag. Other actions, such as BATTERY_LOW, make it read the sticky
 * BATTERY_CHANGED broadcast instead.
 */
package com.garrenia.nativetoolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dradelin.Common.Common;
import com.dradelin.Common.UnityConst;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the battery level in percent and whether it charges to Unity as OnBatteryChange.
 */
public class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // BATTERY_LOW and BATTERY_OKAY carry no state: it is read from the sticky BATTERY_CHANGED.
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            intent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // A missing level stays -1, and -1 * 100 / 100 sends -1. A scale of 0 makes the division
        // throw.
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        JSONObject json = new JSONObject();
        try {
            json.put(UnityConst.MethodKey, UnityConst.BatteryChange);
            // Integer division truncates: level 37 with scale 50 sends 74, and 1 of 3 sends 33.
            json.put("level", level * 100 / scale);
            // A full battery also counts as charging.
            json.put("charging", status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
        } catch (JSONException e) {
            // After a failed put, the object is still sent with whatever keys it got.
            e.printStackTrace();
        }
        Common.SendToUnity(json);
    }
}
