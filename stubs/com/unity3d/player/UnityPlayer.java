/* Stand-in for Unity's UnityPlayer: the (empty) game view, a FrameLayout, and UnitySendMessage, which
 * hands each message to "the game side", the optional `listener`, so a test can see what reached the game. */
package com.unity3d.player;

import android.content.Context;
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
}
