// Stand-in for Bridge's response: the body bytes, read as UTF-8 text or as a JSON object.
package com.afollestad.bridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class Response {

    private final byte[] data;

    Response(byte[] data) {
        this.data = data;
    }

    public String asString() {
        return new String(data, StandardCharsets.UTF_8);
    }

    public JSONObject asJsonObject() throws BridgeException {
        try {
            return new JSONObject(asString());
        } catch (JSONException e) {
            throw new BridgeException(e);
        }
    }
}
