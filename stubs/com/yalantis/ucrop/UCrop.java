/* Stand-in for uCrop's UCrop (the image-crop request builder): starts the UCropActivity stand-in with
 * the source and destination uris and the options; the result comes back to the activity's
 * onActivityResult under REQUEST_CROP, with the output uri in its Intent. */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.options);
        return this;
    }

    public void start(Activity activity) {
        // The activity started here is this stub's UCropActivity, which shows no crop screen and
        // reads only the uris, aspect ratio, max size and compression quality from these extras,
        // unlike uCrop's, which lets the user crop interactively.
        activity.startActivityForResult(new Intent(activity, UCropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    /** Crop screen settings; of these the stand-in uses only the compression quality and max result size. */
    public static class Options {
        static final String EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality";

        final Bundle options = new Bundle();

        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
            options.putIntArray("com.yalantis.ucrop.AllowedGestures", new int[]{tabScale, tabRotate, tabAspectRatio});
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            options.putBoolean("com.yalantis.ucrop.FreeStyleCrop", enabled);
        }

        public void setCompressionQuality(int quality) {
            options.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }

        public void setMaxScaleMultiplier(float multiplier) {
            options.putFloat("com.yalantis.ucrop.MaxScaleMultiplier", multiplier);
        }

        public void setToolbarTitle(String title) {
            options.putString("com.yalantis.ucrop.UcropToolbarTitleText", title);
        }

        public void setCropGridColumnCount(int count) {
            options.putInt("com.yalantis.ucrop.CropGridColumnCount", count);
        }

        public void setCropGridRowCount(int count) {
            options.putInt("com.yalantis.ucrop.CropGridRowCount", count);
        }

        public void setToolbarWidgetColor(int color) {
            options.putInt("com.yalantis.ucrop.UcropToolbarWidgetColor", color);
        }

        public void setToolbarColor(int color) {
            options.putInt("com.yalantis.ucrop.ToolbarColor", color);
        }

        public void setStatusBarColor(int color) {
            options.putInt("com.yalantis.ucrop.StatusBarColor", color);
        }

        public void withMaxResultSize(int width, int height) {
            options.putInt(EXTRA_MAX_SIZE_X, width);
            options.putInt(EXTRA_MAX_SIZE_Y, height);
        }
    }
}
