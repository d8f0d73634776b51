/*
 * Runs one gallery pick, camera capture or contact pick, chosen by the "action" extra, can crop
 * the image with uCrop, and reports to Unity's NativeToolkit object. Images pass through fixed
 * files in the app's external Pictures directory: camera output goes to selectedImg.jpg and crops
 * go to cropImg.jpg, so each run overwrites the last one. onActivityResult dispatches on request
 * code. Codes 0 and 1 either send the image path directly when a dimension is -1, or start a crop,
 * and the crop result then sends croppedImagePath. Cancellation is reported separately for each
 * source before the activity finishes.
 */
package com.bratadex.image;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.dradelin.util.AidianApplication;
import com.garrenia.nativetoolkit.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import utils.AppUtils;
import utils.ImageScaler;
import utils.Logger;

import org.json.JSONObject;

public class PhotoCropActivity extends Activity {

    /**
     * Field initializers run when the activity is constructed, so AidianApplication.getContext() must
     * already be available at that point.
     */
    private String croppedImagePath = AidianApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ File.separator  +"cropImg.jpg";
    private String selectedImagePath = String.valueOf(AidianApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)) + File.separator + "selectedImg.jpg";
    private Uri outputUri;
    /**
     * A value of -1 for either dimension skips cropping, and the picked or captured image path is
     * returned unchanged.
     */
    public int cropWidth = 256;
    public int cropHeight = 256;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The action selects the source: 0 is gallery, 1 is camera, 2 is contact. Width and height
        // default to 256.
        int action = bundle.getInt("action");
        cropWidth = bundle.getInt("width",256);
        cropHeight = bundle.getInt("height",256);

        switch (action) {
            case 0: // Pick
                pickFromGallery();
                break;
            case 1: // Capture
                captureFromCamera();
                break;
            case 2: // PickContact
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, 2);
                break;
        }
    }

    private void pickFromGallery() {
        // The result comes back under request code 0.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 0);
    }

    private void captureFromCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The capture intent is sent only if some installed app can handle it.
        if (intent.resolveActivity(getPackageManager()) == null) {
            // No camera app available
            UnityPlayer.UnitySendMessage("NativeToolkit","OnCameraFinished","Cancelled");
            finish();
            return;
        }
        File photoFile = null;
        try {
            photoFile = new File(selectedImagePath);
            // The camera writes into selectedImagePath, which is created first if it does not
            // exist.
            if (!photoFile.exists()) photoFile.createNewFile();
            // From API 24, a file: URI may not be passed to another app, so a content URI is built
            // through the app's FileProvider with authority "<package>.fileprovider". Older
            // versions pass the file URI directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                outputUri = FileProvider.getUriForFile(this,
                        MainActivity.getUnityActivity().getApplicationContext().getPackageName() + ".fileprovider",
                        photoFile);
            } else {
                outputUri = Uri.fromFile(photoFile);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (photoFile != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // Gives the camera app read and write access to the URI so it can store the photo
            // there.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 1);
        }
    }

    private void cropImage(@NonNull Uri sourceUri) {
        UCrop.Options options = new UCrop.Options();
        File cropFile = null;
        try {
            cropFile = new File(croppedImagePath);
        }
        catch(Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            finish();
        }

        if(cropFile != null) {
            // Both branches produce a file: URI pointing at croppedImagePath.
            Uri destinationUri = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) ? Uri.fromFile(cropFile) : Uri.parse("file://" + croppedImagePath);

            UCrop ucrop = UCrop.of(sourceUri, destinationUri);
            ucrop.withMaxResultSize(cropWidth, cropHeight);
            options.setAllowedGestures(3, 0, 3);
            options.setToolbarTitle("");
            options.e(10);
            options.setMaxScaleMultiplier(5);
            options.g(true);
            options.setShowCropGrid(false);
            options.setCircleDimmedLayer(false);
            options.setShowCropFrame(false);
            options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
            options.setDimmedLayerColor(Color.parseColor("#AA000000"));
            options.setToolbarColor(Color.parseColor("#000000"));
            options.setStatusBarColor(Color.parseColor("#000000"));
            options.d(Color.parseColor("#ffffff"));
            options.withMaxResultSize(cropWidth, cropHeight);

            ucrop.withOptions(options);
            // The crop screen reports back to onActivityResult and is handled there under
            // UCrop.REQUEST_CROP.
            ucrop.start(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result ends the activity. The crop-error branch is reached only for request
        // codes other than 0, 1 and 2; it logs the error, deletes the crop file and shows a
        // localized toast. A cancelled crop is reported as a cancelled pick.
        if(resultCode != RESULT_OK) {
            if(requestCode == 0) {
                UnityPlayer.UnitySendMessage("NativeToolkit","OnPickImage","Cancelled");
            }
            else if(requestCode == 1) {
                UnityPlayer.UnitySendMessage("NativeToolkit","OnCameraFinished","Cancelled");
            }
            else if(requestCode == 2) {
                // A cancelled contact pick is reported as the JSON {"cancelled":"true"}.
                Map<String, String> result = new HashMap<>();
                result.put("cancelled", "true");
                UnityPlayer.UnitySendMessage("NativeToolkit", "OnPickContactFinished", new JSONObject(result).toString());
                finish();
            }
            else if (resultCode == UCrop.RESULT_ERROR) {
                final Throwable cropError = UCrop.getError(data);
                Logger.error(cropError.getMessage());
                deleteCroppedFile();
                Toast.makeText(this, AppUtils.getResourceString(this, "string", "imgProcessFaild"), Toast.LENGTH_SHORT).show();

            }
            else if(requestCode == UCrop.REQUEST_CROP) {
                UnityPlayer.UnitySendMessage("NativeToolkit","OnPickImage","Cancelled");
            }

            finish();
            return;
        }

        if(requestCode == 0) {
            Uri imageUri = data.getData();
            if(imageUri != null) {
                // For example, width -1 with height 256 skips the crop, and the picked image's
                // file path is sent to Unity.
                if(cropWidth == -1 || cropHeight == -1) {
                    String path = AppUtils.getPathFromUri(this,  imageUri);
                    UnityPlayer.UnitySendMessage("NativeToolkit","OnPickImage",path);
                    finish();
                }
                else {
                    cropImage(imageUri);
                }
            }
            else {
                Toast.makeText(this,AppUtils.getResourceString(this,"string", "imgFormatUnsupport"), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        else if(requestCode == 1) {
            try {
                Uri crop_imgUri;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes the full camera photo, then ImageScaler.scaleAndSave is given
                // selectedImagePath and a 2048 by 2048 bound. The file it returns becomes both
                // outputUri and the crop source.
                Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, options);
                File scaledFile = ImageScaler.scaleAndSave(bitmap, this.selectedImagePath, 2048, 2048);
                crop_imgUri = Uri.fromFile(scaledFile);
                outputUri = crop_imgUri;
                if(cropWidth == -1 || cropHeight == -1) {
                    String path = AppUtils.getPathFromUri(this, crop_imgUri);
                    UnityPlayer.UnitySendMessage("NativeToolkit","OnPickImage",path);
                    finish();
                }
                else {
                    cropImage(crop_imgUri);
                }

            }
            catch(Exception e) {
                Logger.error(e.toString());
                UnityPlayer.UnitySendMessage("NativeToolkit","OnCameraFinished","Cancelled");
                finish();
            }
        }
        else if(requestCode == UCrop.REQUEST_CROP) {
            UnityPlayer.UnitySendMessage("NativeToolkit","OnPickImage", croppedImagePath);
            finish();
        }
        else if(requestCode == 2) {
            // The picked phone row's name and number, in the JSON form of the cancel answer.
            Map<String, String> result = new HashMap<>();
            try (Cursor cursor = getContentResolver().query(data.getData(), new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result.put("name", cursor.getString(0));
                    result.put("number", cursor.getString(1));
                }
            }
            UnityPlayer.UnitySendMessage("NativeToolkit", "OnPickContactFinished", new JSONObject(result).toString());
            finish();
        }
    }

    /**
     * Deletes the crop output file only if it exists and is a regular file.
     */
    private void deleteCroppedFile() {
        File file = new File(croppedImagePath);

        if (file.exists() && file.isFile())
            file.delete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
