/*
 * Lets the user pick one image with the system photo picker, crops it with uCrop to at most the
 * requested size, and reports the result to Unity's NativeToolkit object through OnPickImage.
 * onCreate reads the size from the launch extras, registers both result launchers and opens the
 * picker at once. handlePickedUri then starts the crop, and handleCropResult sends the path or an
 * error message. Every path ends in finish(), so each instance serves exactly one pick.
 */
package com.bratadex.image;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.unity3d.player.UnityPlayer;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import utils.AppUtils;

public class PhotoChooseActivity extends AppCompatActivity {
    
    private ActivityResultLauncher<PickVisualMediaRequest> pickMediaLauncher;
    private ActivityResultLauncher<Intent> cropLauncher;
    /**
     * Defaults used when the extras omit "width" or "height". Both values limit the crop output
     * size.
     */
    public int cropWidth = 256;
    public int cropHeight = 256;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Получаем параметры из Intent
        Bundle bundle = getIntent().getExtras();
        // The launch intent must carry extras, since getInt is called on the bundle directly.
        int action = bundle.getInt("action");
        cropWidth = bundle.getInt("width",256);
        cropHeight = bundle.getInt("height",256);

        // Registers a photo picker activity launcher in single-select mode.
        pickMediaLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                uri -> handlePickedUri(uri));

        // Лаунчер для результата Crop
        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> handleCropResult(result));

        // Cразу запускаем галерею
        launchPicker();
    }

    // Запуск диалога обрезки
    private void startCrop(Uri sourceUri) {
        UCrop.Options options = new UCrop.Options();

        // The cache file name is fixed, so each crop overwrites the previous output.
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "cropped_image.jpg"));

        // Limits the output to cropWidth by cropHeight; with default extras that is 256 by 256.
        UCrop ucrop = UCrop.of(sourceUri, destinationUri).withMaxResultSize(cropWidth, cropHeight);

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

        // Используем лаунчер для запуска Intent
        Intent cropIntent = ucrop.getIntent(this);
        // The result arrives in handleCropResult through cropLauncher.
        cropLauncher.launch(cropIntent);
    }
    
    private void handlePickedUri(Uri uri) {
        if (uri != null) {
            startCrop(uri);
        } else {
            // A null uri means the user closed the picker without choosing an image.
            UnityPlayer.UnitySendMessage("NativeToolkit", "OnPickImage", "Cancelled");
            finish();
        }
    }
    
    private void handleCropResult(ActivityResult result) {
        // On success the output uri is converted to a file path with AppUtils.getPathFromUri. If
        // there is no output uri, nothing is sent, but the activity still finishes.
        if (result.getResultCode() == RESULT_OK) {
            Uri resultUri = UCrop.getOutput(result.getData());
            if (resultUri != null) {
                String path = AppUtils.getPathFromUri(this, resultUri);
                UnityPlayer.UnitySendMessage("NativeToolkit", "OnPickImage", path);
            }
        } else if (result.getResultCode() == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(result.getData());
            UnityPlayer.UnitySendMessage("NativeToolkit", "OnPickImage", "Crop Failed: " + cropError.getMessage());
        }
        // This is also reached when the crop screen is cancelled with any other result code; in
        // that case Unity receives no message.
        finish();
    }
    
    public void launchPicker() {
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build();
        
        pickMediaLauncher.launch(request);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Отменяем регистрацию лаунчеров
        if (pickMediaLauncher != null) pickMediaLauncher.unregister();
        if (cropLauncher != null) cropLauncher.unregister();
    }

}
