/*
 * Forwards user-profile operations to the ThinkingData SDK. Until setReady(true) is called,
 * operations are queued in a static list, which is then replayed in order. All state is static, so
 * every caller shares one queue and one ready flag.
 */
package com.sf.sdk.thinkingdata;

import cn.thinkingdata.analytics.TDAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ThinkingDataBridge {
   // User operations requested before the bridge is ready are queued here
   private static final List<Runnable> pendingTasks = new ArrayList<>();
   private static boolean ready;


   /**
    * operation must not be null, because a switch on a null String throws NullPointerException,
    * and names not listed below are ignored. Example: "user_set" with {"level": 3} passes that
    * object to TDAnalytics.userSet.
    */
   public static void trackUserOperation(final String operation, final JSONObject properties) {
      if (!ready) {
         // The queued task calls this method again with the same arguments, so on replay it takes
         // the ready path.
         pendingTasks.add(new Runnable() {
            @Override
            public void run() {
               ThinkingDataBridge.trackUserOperation(operation, properties);
            }
         });
         return;
      }
      switch (operation) {
         case "user_add":
            TDAnalytics.userAdd(properties);
            break;
         case "user_set":
            TDAnalytics.userSet(properties);
            break;
         case "user_append":
            TDAnalytics.userAppend(properties);
            break;
         case "user_uniqAppend":
            TDAnalytics.userUniqAppend(properties);
            break;
         // Each key is unset on its own, and the values in properties are ignored.
         case "user_unset":
            Iterator<String> iterator = properties.keys();
            while (iterator.hasNext()) {
               TDAnalytics.userUnset(iterator.next(), null);
            }
            break;
         case "user_delete":
            TDAnalytics.userDelete();
            break;
         case "user_setOnce":
            TDAnalytics.userSetOnce(properties);
            break;
      }
   }
   /**
    * ready is set before the replay so that queued calls reach the SDK instead of being queued
    * again. Tasks run in the order they were queued.
    */
   public static void setReady(boolean ready) {
      ThinkingDataBridge.ready = ready;
      // Setting the flag to false keeps any queued tasks, and later calls queue again.
      if (!ready) {
         return;
      }
      // Replayed calls see ready set to true, so none of them adds to the list while it is being
      // iterated.
      Iterator<Runnable> iterator = pendingTasks.iterator();

      while (iterator.hasNext()) {
         Runnable r = iterator.next();
         r.run();
      }

      pendingTasks.clear();
   }
   public static void setLogEnabled(boolean enabled) {
      TDAnalytics.enableLog(enabled);
   }


}
