/*
 * Small working replacement for the uCrop library: the uCrop that Maven Central serves (2.2.0) is
 * built on the old Android support library, whose resources clash with androidx's appcompat, and
 * lacks the three option members that this code calls by one-letter names. UCrop builds the crop
 * intent, with the options as its extras, for UCropActivity, which scales the source image down
 * to the max result size and writes it to the destination. There is no crop frame for a user to
 * move: the whole image is kept.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "ucrop.OutputUri";
    static final String EXTRA_ERROR = "ucrop.Error";
    static final String EXTRA_MAX_WIDTH = "ucrop.MaxWidth";
    static final String EXTRA_MAX_HEIGHT = "ucrop.MaxHeight";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_WIDTH, width);
        extras.putInt(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, UCropActivity.class).putExtras(extras);
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /**
     * The crop screen's settings, under uCrop's names. d (a colour), e and g are setters whose
     * uCrop names their calls don't settle, so they keep the names that the callers use.
     */
    public static class Options {
        private final Bundle bundle = new Bundle();

        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
            bundle.putIntArray("ucrop.AllowedGestures", new int[]{tabScale, tabRotate, tabAspectRatio});
        }

        public void setToolbarTitle(String title) {
            bundle.putString("ucrop.ToolbarTitle", title);
        }

        public void setMaxScaleMultiplier(float maxScaleMultiplier) {
            bundle.putFloat("ucrop.MaxScaleMultiplier", maxScaleMultiplier);
        }

        public void withMaxResultSize(int width, int height) {
            bundle.putInt(EXTRA_MAX_WIDTH, width);
            bundle.putInt(EXTRA_MAX_HEIGHT, height);
        }

        public void setDimmedLayerColor(int color) {
            bundle.putInt("ucrop.DimmedLayerColor", color);
        }

        public void setCircleDimmedLayer(boolean isCircle) {
            bundle.putBoolean("ucrop.CircleDimmedLayer", isCircle);
        }

        public void setShowCropFrame(boolean show) {
            bundle.putBoolean("ucrop.ShowCropFrame", show);
        }

        public void setShowCropGrid(boolean show) {
            bundle.putBoolean("ucrop.ShowCropGrid", show);
        }

        public void setToolbarColor(int color) {
            bundle.putInt("ucrop.ToolbarColor", color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt("ucrop.StatusBarColor", color);
        }

        public void setToolbarWidgetColor(int color) {
            bundle.putInt("ucrop.ToolbarWidgetColor", color);
        }

        public void d(int value) {
            bundle.putInt("ucrop.d", value);
        }

        public void e(int value) {
            bundle.putInt("ucrop.e", value);
        }

        public void g(boolean value) {
            bundle.putBoolean("ucrop.g", value);
        }
    }
}
