package com.sf.sdk.activity;

import android.content.Intent;

/**
 * Receives the activity results and the destruction of a host activity.
 */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
