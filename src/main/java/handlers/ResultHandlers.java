package handlers;

import android.app.Activity;
import android.content.Intent;

import com.dradelin.Common.Common;
import com.dradelin.Common.UnityConst;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ActivityResultListener;

/**
 * Receives the results of the Google sign-in screens, which MainActivity sends here by request
 * code, and reports them to Unity: GoogleLoginCallback on RESULT_OK, GoogleLoginFail otherwise.
 */
public class ResultHandlers implements ActivityResultListener {
    // Clear of the other request codes in use: 0, 1, 2, 69, 10002, 10003 and 65478.
    public static final int GOOGLE_ACTIVITY = 9001;
    public static final int GOOGLE_MESSAGE = 9002;

    public static final ResultHandlers handler = new ResultHandlers();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSONObject json = new JSONObject();
        try {
            json.put(UnityConst.MethodKey, resultCode == Activity.RESULT_OK ? UnityConst.GoogleLoginCallback : UnityConst.GoogleLoginFail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Common.SendToUnity(json);
    }
}
