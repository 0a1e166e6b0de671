/* Stand-in for the game engine's script bridge (com.common.box.Junction): setCallback hands each
 * script call string to "the game side", the optional `listener`, so a test can see what reached the game. */
package com.common.box;

import android.content.Context;

import java.util.function.Consumer;

public class Junction {
    /** Told of each script call as it arrives (any thread), if set. */
    public static volatile Consumer<String> listener;

    private static Context context;

    public static void setContext(Context context) {
        Junction.context = context;
    }

    public static void setCallback(String script) {
        Consumer<String> l = listener;
        if (l != null) {
            l.accept(script);
        }
    }
}
