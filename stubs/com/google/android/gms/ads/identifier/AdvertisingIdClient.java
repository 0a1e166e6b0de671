/*
 * Stand-in for Play services' AdvertisingIdClient: answers this install's advertising id, a random UUID
 * made on the first call and kept in the app's SharedPreferences.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        synchronized (AdvertisingIdClient.class) {
            SharedPreferences prefs = context.getSharedPreferences("adid_settings", Context.MODE_PRIVATE);
            String id = prefs.getString("adid_key", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("adid_key", id).commit();
            }
            return new Info(id);
        }
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
