/*
 * Parses a JSON string and passes its "body" field to MainActivity.Inst.sendNotification;
 * malformed JSON, a missing key or a non-string body is swallowed silently.
 */
package com.dranelio.ludoland;

import org.json.JSONObject;

public class MyFirebaseMessagingService  {

    public static void ShowNotificationBody(String dataValue) {


        try {
            JSONObject jObject  = new JSONObject(dataValue);
            String bodyVal = ( String) jObject.get("body");
            MainActivity.Inst.sendNotification(bodyVal);
        }
        catch (Exception ex)
        {
        }



    }


}
