/*
 * Walks the top-level keys of a configuration object and stores each one in the global
 * Configuration between beginTransaction and endTransaction. The key decides the setter: first
 * three fixed keys, then the Configuration predicates in a fixed order, then a boolean flag, and
 * finally any other value as an image path. JSON and cast errors are rethrown as
 * IllegalArgumentException carrying the cause.
 */
package im.getsocial.sdk.core.configuration;

import android.graphics.Color;

import im.getsocial.sdk.core.GetSocial;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a configuration file into the SDK's Configuration in one transaction. Each key's kind
 * follows its suffix, as Configuration names them:
 * <pre>
 * "base-design": {"width": 320, "height": 640, "ppi": 160, "scale-mode": "scale-with-screen-size"}
 * "assets-base-path": "getsocial/"        "layer-type": 1
 * "x.width": 300 (dimensions)             "x.bg-color": "#ff336699" (colours)
 * "x.bg-image": "path.png" or "#ffffffff" "x.animation-style": 2
 * "x.text-style": {"font": "path.ttf", "size": 14, "color": "#ff333333", "stroke-color": "#ff000000",
 *                  "stroke-size": 1, "shadow-x-offset": 0, "shadow-y-offset": 1}
 * "x.aspect-ratio": 2                     "x.bg-image-insets": [top, right, bottom, left]
 * </pre>
 * A boolean is a flag, and any other string an image path.
 */
public class JsonConfigurationParser {

    public static void parse(JSONObject json) {
        Configuration configuration = GetSocial.getConfiguration();
        configuration.beginTransaction();
        try {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // The raw value is cast in each branch, so a value of the wrong JSON type raises
                // ClassCastException, which is reported below as an invalid configuration.
                Object value = json.get(key);
                if (key.equals("base-design")) {
                    JSONObject baseDesign = (JSONObject) value;
                    configuration.setBaseDesign(baseDesign.getInt("width"), baseDesign.getInt("height"), baseDesign.getInt("ppi"), baseDesign.getString("scale-mode"));
                } else if (key.equals("assets-base-path")) {
                    configuration.setBasePath((String) value);
                } else if (key.equals("layer-type")) {
                    configuration.setLayerType(json.getInt(key));
                } else if (configuration.isDimension(key)) {
                    configuration.setDimension(key, (float) json.getDouble(key));
                } else if (configuration.isColor(key) || (configuration.isDrawable(key) && ((String) value).startsWith("#"))) {
                    // An unparsable colour throws IllegalArgumentException straight from
                    // parseColor.
                    configuration.setColor(key, Color.parseColor((String) value));
                } else if (configuration.isAnimationStyle(key)) {
                    configuration.setAnimationStyle(key, json.getInt(key));
                } else if (configuration.isTextStyle(key)) {
                    JSONObject style = (JSONObject) value;
                    // Only size is required. A missing font is null, and missing colours, stroke
                    // and shadow values are 0.
                    configuration.setTextStyle(key, style.optString("font", null), (float) style.getDouble("size"), color(style, "color"), color(style, "stroke-color"),
                            (float) style.optDouble("stroke-size", 0), (float) style.optDouble("shadow-x-offset", 0), (float) style.optDouble("shadow-y-offset", 0));
                } else if (configuration.isAspectRatio(key)) {
                    configuration.setAspectRatio(key, (float) json.getDouble(key));
                } else if (configuration.isInsets(key)) {
                    JSONArray insets = (JSONArray) value;
                    // Four entries are read in the order top, right, bottom, left; an array with
                    // fewer throws JSONException.
                    configuration.setInsets(key, insets.getInt(0), insets.getInt(1), insets.getInt(2), insets.getInt(3));
                } else if (value instanceof Boolean) {
                    // Reached only when no predicate claims the key.
                    configuration.setFlag(key, (Boolean) value);
                } else {
                    // Whatever is left must be a string; any other type throws ClassCastException.
                    configuration.setImagePath(key, (String) value);
                }
            }
        } catch (JSONException | ClassCastException e) {
            throw new IllegalArgumentException("Invalid configuration: " + e.getMessage(), e);
        }
        configuration.endTransaction();
    }

    private static int color(JSONObject style, String key) {
        // A missing colour is 0, which as an ARGB int is fully transparent.
        return style.has(key) ? Color.parseColor(style.optString(key)) : 0;
    }
}
