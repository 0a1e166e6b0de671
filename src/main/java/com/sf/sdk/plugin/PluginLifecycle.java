/*
 * Methods PluginManager calls on each plugin to register and initialize it.
 */
package com.sf.sdk.plugin;

import android.content.Context;

public interface PluginLifecycle {
   String getName();

   boolean isSyncInit();

   void init2(Context context, String gameId);

   boolean isEnabled();
}
