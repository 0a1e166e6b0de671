package com.sf.sdk.activity;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a host's activity results and its destruction to every added listener. A listener that is
 * already added is not added again, so re-adding on each login delivers each result once.
 */
public class ActivityResultDispatcher {
    private final List<ActivityResultListener> listeners = new ArrayList<>();

    public void addListener(ActivityResultListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addResultListener(ActivityResultListener listener) {
        addListener(listener);
    }

    public void removeListener(ActivityResultListener listener) {
        listeners.remove(listener);
    }

    public void removeResultListener(ActivityResultListener listener) {
        removeListener(listener);
    }

    /**
     * Iterates over a copy, since listeners remove themselves while handling a result.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener listener : new ArrayList<>(listeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchDestroy() {
        for (ActivityResultListener listener : new ArrayList<>(listeners)) {
            listener.onDestroy();
        }
        listeners.clear();
    }
}
