/* Stand-in for Unity's UnityPlayer: the (empty) game view, a FrameLayout, and UnitySendMessage, which
 * hands each message to "the game side": the list `received` and the optional `listener`, so a test
 * or console can see what reached the game. */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class UnityPlayer extends FrameLayout {
    /** Every message sent to the game, as "gameObject.method(message)", oldest first. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Told of each message as it arrives (any thread), if set. */
    public static volatile Consumer<String> listener;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String call = gameObject + "." + method + "(" + message + ")";
        received.add(call);
        Consumer<String> l = listener;
        if (l != null) {
            l.accept(call);
        }
    }
}
