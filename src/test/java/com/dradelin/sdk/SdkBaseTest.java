/*
 * Checks the vibrator and notification-permission calls of the SdkBase that MainActivity hands
 * out, reading the results back from Robolectric's shadow system services.
 */
package com.dradelin.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;

import com.garrenia.nativetoolkit.GameTestCase;
import com.garrenia.nativetoolkit.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowVibrator;

public class SdkBaseTest extends GameTestCase {
    /**
     * Field initializers run when JUnit builds the test instance, before startGame creates the
     * activity.
     */
    private final SdkBase sdk = MainActivity.getSDkObj();

    @Test
    public void vibratorPlaysTheWaveformOrOneShotAndStops() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // Times, amplitudes and the repeat index arrive as strings. The times become the waveform
        // pattern, and "1" becomes repeat index 1.
        sdk.StartVibrator(new String[]{"0", "100", "50"}, new String[]{"0", "255", "0"}, "1");
        assertArrayEquals(new long[]{0, 100, 50}, vibrator.getPattern());
        assertEquals(1, vibrator.getRepeat());
        // A one-shot of 120 ms; the second argument is not checked here.
        sdk.StartVibratorOnce("120", "80");
        assertEquals(120, vibrator.getMilliseconds());
        assertTrue(vibrator.isVibrating());
        sdk.StopVibrator();
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void pushPermissionFollowsTheSystemAndOpensItsSettings() {
        // Notifications count as allowed until the shadow manager turns them off.
        assertTrue(sdk.HavePushPermission());
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(sdk.HavePushPermission());

        sdk.OpenPushPermission();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        // Opens the app's own notification settings, naming the package in EXTRA_APP_PACKAGE.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
