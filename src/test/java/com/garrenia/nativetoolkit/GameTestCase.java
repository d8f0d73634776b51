package com.garrenia.nativetoolkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.core.content.FileProvider;

import com.google.pay.util.GoogleIAPUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Starts MainActivity as Android does and reads what reached Unity (the stand-in logs it). */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    protected ActivityController<MainActivity> game;
    protected MainActivity activity;

    @Before
    public void startGame() throws Exception {
        // FileProvider keeps its roots for good, and each test has other directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        game = Robolectric.buildActivity(MainActivity.class).setup();
        activity = game.get();
    }

    /** The statics outlive the test's Android: release what the test took. */
    @After
    public void releaseStatics() {
        NativeToolKitCtr.initedBattery = false;
        NativeToolKitCtr.unregistBatteryReceiver();
        GoogleIAPUtils.destroyBillingManager();
    }

    /** Every message Unity received so far, as "object.method: text", once the main thread is idle. */
    protected static List<String> unity() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The last JSON sent to SDKMgr's notify handler with that Method, or null. */
    protected static JSONObject sent(String method) throws JSONException {
        JSONObject last = null;
        for (String message : unity()) {
            if (message.startsWith("SDKMgr.AndroidNotifyHandle: ")) {
                JSONObject json = new JSONObject(message.substring("SDKMgr.AndroidNotifyHandle: ".length()));
                last = method.equals(json.optString("Method")) ? json : last;
            }
        }
        return last;
    }

    /** A phone row in the contacts provider (register it first); returns its uri. */
    protected static Uri addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /** What the app started last, with its request code (-1 without one). */
    protected ShadowActivity.IntentForResult started() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Starts the app's activity that was started last, as Android would. */
    protected <T extends Activity> T startNext(Class<T> type) {
        return Robolectric.buildActivity(type, started().intent).setup().get();
    }
}
