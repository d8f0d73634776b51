/*
 * Checks how MainActivity routes activity results, permission results, deep links and the battery
 * receiver. Listeners are registered by request code through static MainActivity methods. Each
 * test then fires results through the shadow activity and inspects both the calls list and the
 * messages Unity received.
 */
package com.garrenia.nativetoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;

import com.dradelin.Common.UnityConst;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import callbacks.ActivityResultListener;
import callbacks.PermissionResultListener;
import handlers.ResultHandlers;

public class MainActivityTest extends GameTestCase {
    /**
     * Records each listener call as its name plus the request code, for example "first9001".
     */
    private final List<String> calls = new ArrayList<>();

    private ActivityResultListener result(String name) {
        return (requestCode, resultCode, data) -> calls.add(name + requestCode);
    }

    @Test
    public void activityResultsReachListenersOfTheirCodeAndGoogleResultsReachUnity() throws Exception {
        ActivityResultListener first = result("first");
        // Two listeners share one code; both must be called, in registration order.
        MainActivity.registerActivityResultEvt(ResultHandlers.GOOGLE_ACTIVITY, first);
        MainActivity.registerActivityResultEvt(ResultHandlers.GOOGLE_ACTIVITY, result("second"));
        // A listener on another code, which must stay silent.
        MainActivity.registerActivityResultEvt(7001, result("other"));

        shadowOf(activity).callOnActivityResult(ResultHandlers.GOOGLE_ACTIVITY, Activity.RESULT_OK, null);
        // Only the two 9001 listeners ran; the 7001 listener did not.
        assertEquals(List.of("first9001", "second9001"), calls);
        // ResultHandlers also answers code 9001, turning RESULT_OK into GoogleLoginCallback.
        assertTrue(unity().contains("SDKMgr.AndroidNotifyHandle: {\"Method\":\"GoogleLoginCallback\"}"));

        // Listeners stay until unregistered; unregistering removes only that one.
        MainActivity.unregisterActivityResultEvt(ResultHandlers.GOOGLE_ACTIVITY, first);
        // No test listener is registered for 9002, yet this result still reaches ResultHandlers.
        shadowOf(activity).callOnActivityResult(ResultHandlers.GOOGLE_MESSAGE, Activity.RESULT_CANCELED, null);
        shadowOf(activity).callOnActivityResult(ResultHandlers.GOOGLE_ACTIVITY, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("first9001", "second9001", "second9001"), calls);
        // Both canceled results, for 9002 and 9001, became GoogleLoginFail.
        assertEquals(2, unity().stream().filter(m -> m.contains(UnityConst.GoogleLoginFail)).count());
    }

    @Test
    public void closedLiveChatIsReportedInvisible() throws Exception {
        // A result for request code 65478 is reported as OnLiveChatVisible with visible false.
        shadowOf(activity).callOnActivityResult(65478, Activity.RESULT_CANCELED, null);
        assertFalse(sent("OnLiveChatVisible").getBoolean("visible"));
    }

    @Test
    public void permissionListenersHearOneResultOnly() {
        PermissionResultListener listener = (requestCode, permissions, grantResults) -> calls.add(permissions[0] + grantResults[0]);
        // 10003 is the code the camera permission request uses.
        MainActivity.registerPermissionResultEvt(10003, listener);
        activity.onRequestPermissionsResult(10003, new String[]{"camera"}, new int[]{0});
        // A second result with a denial; the listener was dropped after the first result, so it
        // adds nothing.
        activity.onRequestPermissionsResult(10003, new String[]{"camera"}, new int[]{-1});
        assertEquals(List.of("camera0"), calls);
    }

    @Test
    public void deepLinksOfLaunchingAndNewIntentsReachUnity() {
        // A second MainActivity is launched with a view uri. Its launch data reaches Unity along
        // with the first activity's later new intents.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("game://launch"))).setup();
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://promo/42")));
        // An intent without data sends nothing.
        game.newIntent(new Intent());
        assertEquals(List.of("Adjust.DeepLinkNotify: game://launch", "Adjust.DeepLinkNotify: game://promo/42"), unity());
    }

    @Test
    public void batteryReceiverIsReleasedOnPauseAndTakenAgainOnResume() {
        // Sent as sticky so that registering the battery receiver gets this state at once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40));
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        NativeToolKitCtr.initBattery();
        // Pausing unregisters the battery receiver.
        game.pause();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(battery));
        game.resume();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(battery));
        // One message comes from initBattery and one from resume taking the receiver again.
        assertEquals(2, unity().stream().filter(m -> m.contains("OnBatteryChange")).count());
    }
}
