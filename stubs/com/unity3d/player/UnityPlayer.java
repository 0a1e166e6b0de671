/* Stand-in for Unity's UnityPlayer: the (empty) game view, a FrameLayout that takes every key event as the
 * game's input, and UnitySendMessage, which hands each message to "the game side", the optional
 * `listener`, so a test can see what reached the game. */
package com.unity3d.player;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import java.util.function.Consumer;

public class UnityPlayer extends FrameLayout {
    /** Told of each message, as "gameObject.method(message)", as it arrives (any thread), if set. */
    public static volatile Consumer<String> listener;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String call = gameObject + "." + method + "(" + message + ")";
        Consumer<String> l = listener;
        if (l != null) {
            l.accept(call);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }
}
