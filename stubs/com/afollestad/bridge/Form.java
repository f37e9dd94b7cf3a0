// Stand-in for Bridge's form body: name/value pairs sent URL-encoded (UTF-8).
package com.afollestad.bridge;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Form {

    private final StringBuilder encoded = new StringBuilder();

    public void add(String name, String value) {
        if (encoded.length() > 0) {
            encoded.append('&');
        }
        encoded.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
    }

    String encode() {
        return encoded.toString();
    }
}
