/*
 * Unity player activity that forwards Android lifecycle callbacks and activity and permission
 * results to one shared SdkBase object and to listeners registered per request code. Static maps
 * keyed by request code hold the listener lists, so registrations are visible to whichever
 * instance receives a result. onActivityResult sends Google request codes to
 * ResultHandlers.handler, then calls every listener for that code, then the SDK object. Permission
 * listeners are dropped after one dispatch, while activity-result listeners stay until they are
 * unregistered. On create, and again on each new intent, a deep link URI in the current intent is
 * passed to TrackingEvents.
 */
package com.garrenia.nativetoolkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.dradelin.sdk.SdkBase;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;

import callbacks.ActivityResultListener;
import callbacks.PermissionResultListener;
import handlers.ResultHandlers;
import utils.Logger;
import utils.TrackingEvents;

public class MainActivity extends UnityPlayerActivity{

	/**
	 * Static, so listeners registered before this instance exists still receive results. Register
	 * never checks for duplicates, so one list may hold the same listener more than once.
	 */
	private static HashMap<Integer, ArrayList<ActivityResultListener>> activityResCBMap = new HashMap<Integer, ArrayList<ActivityResultListener>>();
	private static HashMap<Integer, ArrayList<PermissionResultListener>> permisstionResCBMap = new HashMap<Integer, ArrayList<PermissionResultListener>>();

	/**
	 * Shared by all instances. It is created lazily by the constructor or by getSDkObj, whichever
	 * runs first, and is never replaced after that.
	 */
	private static SdkBase sdk = null;
	private static SdkBase createSDkObj() {
		return new SdkBase();
	}
	
	public MainActivity() {
		super();
		if( sdk == null ) {
			sdk = createSDkObj();
		}
	}
	
	/**
	 * Creates the object if no MainActivity has been constructed yet, so this method never returns
	 * null.
	 */
	public static SdkBase getSDkObj() {
		if( sdk == null ) {
			Logger.info("找不到sdk对象，创建一个");
			sdk = createSDkObj();
		}
		return sdk;
	}

	/**
	 * Adding the same listener twice makes it fire twice for that code.
	 */
	public static void registerActivityResultEvt(int requestCode, ActivityResultListener activityResultListener) {
		if( !activityResCBMap.containsKey(requestCode) ) {
			activityResCBMap.put(requestCode, new ArrayList<ActivityResultListener>());
		}
		activityResCBMap.get(requestCode).add(activityResultListener);
	}

	/**
	 * Removes only the first occurrence. An unknown code or a missing listener is a no-op, and the
	 * emptied list stays in the map.
	 */
	public static void unregisterActivityResultEvt(int requestCode, ActivityResultListener activityResultListener) {
		if( activityResCBMap.containsKey(requestCode) ) {
			ArrayList<ActivityResultListener> activityResultListeners = activityResCBMap.get(requestCode);
			int index = activityResultListeners.indexOf(activityResultListener);
			if( index != -1 ) {
				activityResultListeners.remove(index);
			}
		}
	}

	public static void registerPermissionResultEvt(int requestCode, PermissionResultListener permissionResultListener) {
		if( !permisstionResCBMap.containsKey(requestCode) ) {
			permisstionResCBMap.put(requestCode, new ArrayList<PermissionResultListener>());
		}
		permisstionResCBMap.get(requestCode).add(permissionResultListener);
	}

	public static void unregisterPermissionResultEvt(int requestCode, PermissionResultListener permissionResultListener) {
		if( permisstionResCBMap.containsKey(requestCode) ) {
			ArrayList<PermissionResultListener> permissionResultListeners = permisstionResCBMap.get(requestCode);
			int index = permissionResultListeners.indexOf(permissionResultListener);
			if( index != -1 ) {
				permissionResultListeners.remove(index);
			}
		}
	}

	public static Activity getUnityActivity() {
		return UnityPlayer.currentActivity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Google codes go to the shared handler in addition to the per-code listeners and the SDK
		// below, not instead of them.
		if (requestCode == ResultHandlers.GOOGLE_ACTIVITY || requestCode == ResultHandlers.GOOGLE_MESSAGE) {
			ResultHandlers.handler.onActivityResult(requestCode, resultCode, data);
		}

		if( activityResCBMap.containsKey(requestCode) ) {
			ArrayList<ActivityResultListener> activityResultListeners = activityResCBMap.get(requestCode);
			// Listeners run in registration order and remain registered after the call.
			for(ActivityResultListener evt : activityResultListeners) {
				evt.onActivityResult(requestCode, resultCode, data);
			}
		}
		if( sdk != null ) {
			sdk.onActivityResult(requestCode,resultCode,data);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if( permisstionResCBMap.containsKey(requestCode) ) {
			ArrayList<PermissionResultListener> permissionResultListeners = permisstionResCBMap.get(requestCode);
			for(PermissionResultListener evt : permissionResultListeners) {
				evt.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			// One-shot: every listener for this code is removed after a single result, so callers
			// must register again before each permission request.
			permissionResultListeners.clear();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The constructor normally sets sdk already; this check only covers the case where it is
		// still null.
		if( sdk != null ) {
			sdk.onCreate();
		}
		// Handles a link that launched the activity; onNewIntent handles links delivered to a
		// running instance.
		getDeepLink();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent() keeps the launching intent unless it is replaced, and getDeepLink reads it.
		setIntent(intent);
		if( sdk != null ) {
			sdk.onNewIntent(intent);
		}
		getDeepLink();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if( sdk != null ) {
			sdk.onStop();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if( sdk != null ) {
			sdk.onRestart();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if( sdk != null ) {
			sdk.onPause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if( sdk != null ) {
			sdk.onResume();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( sdk != null ) {
			sdk.onDestroy();
		}
	}

	/**
	 * Reads the data URI of getIntent(). With no URI the string is empty and nothing is sent;
	 * otherwise the full URI string is sent to TrackingEvents as "Adjust"/"DeepLinkNotify".
	 */
	private void getDeepLink() {
		Uri intentData = getIntent().getData();
		String deeplink = (intentData != null) ? intentData.toString() : "";

		if(deeplink != "")
			TrackingEvents.sendMessage("Adjust","DeepLinkNotify",deeplink);
	}
}
