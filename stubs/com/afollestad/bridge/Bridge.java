// Stand-in for the Bridge HTTP client: Bridge.get/post make a Request that Request.request(...) sends.
package com.afollestad.bridge;

public class Bridge {

    public static Request get(String url) {
        return new Request("GET", url);
    }

    public static Request post(String url) {
        return new Request("POST", url);
    }
}
