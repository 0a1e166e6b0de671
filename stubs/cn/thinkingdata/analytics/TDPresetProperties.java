/* Stand-in for ThinkingData's TDPresetProperties: the device and app properties added to each event. */
package cn.thinkingdata.analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class TDPresetProperties {
    private final JSONObject properties;

    TDPresetProperties(JSONObject properties) {
        this.properties = properties;
    }

    /** A copy of the preset properties as event properties. */
    public JSONObject toEventPresetProperties() {
        try {
            return new JSONObject(properties.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
