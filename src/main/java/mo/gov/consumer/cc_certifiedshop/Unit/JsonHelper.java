package mo.gov.consumer.cc_certifiedshop.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads parts of a JSON answer into plain Java collections.
 */
public class JsonHelper {

    /**
     * The object under key as a map from its names to their values as text, so numbers and
     * strings compare alike.
     */
    public static Map<String, String> getMap(JSONObject object, String key) throws JSONException {
        JSONObject inner = object.getJSONObject(key);
        Map<String, String> map = new HashMap<>();
        Iterator<String> names = inner.keys();
        while (names.hasNext()) {
            String name = names.next();
            map.put(name, inner.getString(name));
        }
        return map;
    }
}
