package com.sf.sdk.activity;

import android.content.Intent;

/**
 * Empty ActivityResultListener; subclasses override what they need.
 */
public class ActivityResultAdapter implements ActivityResultListener {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }
}
