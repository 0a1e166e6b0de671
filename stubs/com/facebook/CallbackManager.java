/*
 * Stand-in for the Facebook SDK's CallbackManager (Factory.create(), obfuscated as CallbackManager.a.a()).
 * The stand-in's login and dialogs start no Facebook screen and answer their registered callbacks
 * directly, so no activity result is ever pending here.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    /** The factory instance, as the obfuscated build names it: CallbackManager.a.a(). */
    public static final Factory a = new Factory();

    /** Returns whether the result belonged to a Facebook request; none is ever pending in the stand-in. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }

        /** Same as create(). */
        public CallbackManager a() {
            return create();
        }
    }
}
