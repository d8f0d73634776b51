/*
 * Drives the photo and contact pickers end to end. A NativeToolKitCtr call starts
 * PhotoCropActivity (or PhotoChooseActivity is built directly); the test then answers the outside
 * picker or camera through Robolectric shadows, runs the crop screen on the caller's own request,
 * and reads what reached Unity. Each test gets a fresh 600 by 400 PNG in the cache directory, so
 * every expected size follows from that shape. The helpers must be called in the order the screens
 * start their requests, because each one takes the caller's next pending request.
 */
package com.bratadex.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.android.providers.contacts.ContactsProvider;
import com.garrenia.nativetoolkit.GameTestCase;
import com.garrenia.nativetoolkit.NativeToolKitCtr;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

public class PhotoActivitiesTest extends GameTestCase {
    private File photo;

    @Before
    public void takePhoto() throws Exception {
        // JUnit runs GameTestCase's @Before first, so activity already exists here and the photo
        // lives in that activity's cache directory.
        photo = new File(activity.getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            // 600 by 400 is a 3:2 shape. Fitting it into a 100 by 100 box scales it by 1/6, to 100
            // by 66.67, which the tests expect as 67.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The user answers the outside app that the activity waits for. */
    private static ShadowActivity.IntentForResult answer(Activity caller, int resultCode, Intent data) {
        // Takes and removes the caller's oldest pending for-result start, so a second call would
        // answer the next request rather than this one.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(request.intent, resultCode, data);
        // Returned so a test can check what the caller asked for, such as the picker's action.
        return request;
    }

    /** Runs the crop screen that the caller started and hands its result back. */
    private static void crop(Activity caller) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        // setup() creates, starts and resumes the crop screen with the caller's own request
        // intent, so it works on the uri and options the caller put there.
        Activity screen = Robolectric.buildActivity(UCropActivity.class, request).setup().get();
        // Whatever result code and intent the crop screen holds at this point go back to the
        // caller as its activity result.
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The path sent to OnPickImage, from the last message. */
    private static String pickedImage() {
        List<String> messages = unity();
        String last = messages.get(messages.size() - 1);
        // When the last message is not a picked image, the assertion fails and shows that message
        // as its text.
        assertTrue(last, last.startsWith("NativeToolkit.OnPickImage: "));
        return last.substring("NativeToolkit.OnPickImage: ".length());
    }

    @Test
    public void galleryPickIsCroppedToFitTheSize() {
        NativeToolKitCtr.pickImageFromGallery("{\"_width\":100,\"_height\":100}");
        PhotoCropActivity screen = startNext(PhotoCropActivity.class);
        // The picker is asked with ACTION_PICK and answered with a file uri to the photo.
        assertEquals(Intent.ACTION_PICK, answer(screen, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))).intent.getAction());
        crop(screen);
        // Decodes the file whose path reached Unity, so the check covers the saved output and not
        // the crop screen's state.
        Bitmap cropped = BitmapFactory.decodeFile(pickedImage());
        assertEquals(100, cropped.getWidth());
        // 400 * 100 / 600 = 66.67, rounded to 67, so the crop keeps the photo's aspect instead of
        // filling the 100 by 100 box.
        assertEquals(67, cropped.getHeight());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void minusOneSizesSendThePickedFileUncropped() {
        NativeToolKitCtr.pickImageFromGallery("{\"_width\":-1,\"_height\":-1}");
        answer(startNext(PhotoCropActivity.class), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // With -1 for both sizes, no crop screen is answered and the original file path is sent
        // unchanged.
        assertEquals(photo.getPath(), pickedImage());
    }

    @Test
    public void sizesAreSentOnlyWhenBothHaveOneSign() {
        NativeToolKitCtr.pickImageFromGallery("{\"_width\":300,\"_height\":-1}");
        // started() also takes the oldest pending start, so the two calls in this test see the two
        // requests in order.
        Intent intent = started().intent;
        // Width 300 and height -1 differ in sign, so no size extras go along and action is 0.
        assertFalse(intent.hasExtra("width"));
        assertEquals(0, intent.getIntExtra("action", -1));
        NativeToolKitCtr.pickImageFromGallery("{\"_width\":300,\"_height\":200}");
        // Both sizes are positive here, so they travel as extras.
        assertEquals(200, started().intent.getIntExtra("height", 0));
    }

    @Test
    public void cameraShotNeedsThePermissionThenIsScaledAndCropped() throws Exception {
        NativeToolKitCtr.takeCameraShot("{\"_width\":100,\"_height\":100}");
        // Without the camera permission the shot only asks for it, with request code 10003; that
        // request also shows up as a started ACTION_REQUEST_PERMISSIONS intent.
        assertEquals(10003, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().intent.getAction());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        // Registers an app for ACTION_IMAGE_CAPTURE so the capture intent resolves under
        // Robolectric.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Called after the grant, this starts PhotoCropActivity, which in turn starts the capture.
        NativeToolKitCtr.takeCameraShotPermmison();
        PhotoCropActivity screen = startNext(PhotoCropActivity.class);
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        // Acts as the camera: writes the photo's bytes to the EXTRA_OUTPUT uri the screen handed
        // over, so the result below needs no data intent.
        try (OutputStream out = screen.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(photo.toPath()));
        }
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        crop(screen);
        // The same 600 by 400 source and 100 by 100 box as the gallery test, so the result is
        // again 67 high.
        assertEquals(67, BitmapFactory.decodeFile(pickedImage()).getHeight());
    }

    @Test
    public void cancelIsAnsweredForEachSource() {
        NativeToolKitCtr.pickImageFromGallery("{}");
        answer(startNext(PhotoCropActivity.class), Activity.RESULT_CANCELED, null);
        NativeToolKitCtr.pickContact("{}");
        answer(startNext(PhotoCropActivity.class), Activity.RESULT_CANCELED, null);
        // Each source answers a cancel in its own form: a plain "Cancelled" for images and a JSON
        // flag for contacts.
        assertEquals(List.of("NativeToolkit.OnPickImage: Cancelled", "NativeToolkit.OnPickContactFinished: {\"cancelled\":\"true\"}"), unity());
    }

    @Test
    public void failedCropIsShownAndNothingSent() {
        File gone = new File(activity.getCacheDir(), "gone.png");
        NativeToolKitCtr.pickImageFromGallery("{\"_width\":100,\"_height\":100}");
        PhotoCropActivity screen = startNext(PhotoCropActivity.class);
        // The uri points to a file that was never written, so the crop has nothing to read.
        answer(screen, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        crop(screen);
        assertEquals("Image processing failed", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // On a failed crop the user sees the toast and Unity receives nothing, not even a cancel.
        assertTrue(unity().isEmpty());
    }

    @Test
    public void pickedContactSendsItsNameAndNumber() throws Exception {
        // Registers the contacts provider under its authority; without it addContact has nowhere
        // to insert.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Uri contact = addContact("Ann Lee", "555-0100");

        NativeToolKitCtr.pickContact("{}");
        PhotoCropActivity screen = startNext(PhotoCropActivity.class);
        answer(screen, Activity.RESULT_OK, new Intent().setData(contact));
        List<String> messages = unity();
        // The first message carries the picked contact as JSON after its prefix.
        JSONObject picked = new JSONObject(messages.get(0).substring("NativeToolkit.OnPickContactFinished: ".length()));
        assertEquals("Ann Lee", picked.getString("name"));
        assertEquals("555-0100", picked.getString("number"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void photoChooserPicksAndCropsToTheGivenSize() {
        // Built directly with the extras a picker call would pass: action 0 and a 50 by 50 box.
        PhotoChooseActivity chooser = Robolectric.buildActivity(PhotoChooseActivity.class,
                new Intent().putExtra("action", 0).putExtra("width", 50).putExtra("height", 50)).setup().get();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, answer(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))).intent.getAction());
        crop(chooser);
        // 600 by 400 fitted into 50 by 50 gives 50 by 33.
        assertEquals(50, BitmapFactory.decodeFile(pickedImage()).getWidth());
        assertTrue(chooser.isFinishing());
    }
}
