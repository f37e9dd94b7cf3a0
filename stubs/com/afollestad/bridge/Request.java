// Stand-in for Bridge's request: sent through HttpURLConnection on a background thread; the Callback
// gets, on the main looper, the Response (none when the connection failed) and a BridgeException.
package com.afollestad.bridge;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Request {

    private final String method;
    private final String url;
    private Form form;

    Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public Request body(Form form) {
        this.form = form;
        return this;
    }

    public Request request(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                BridgeException error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    if (form != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write(form.encode().getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    data = new byte[0];
                    if (in != null) {
                        data = in.readAllBytes();
                        in.close();
                    }
                    conn.disconnect();
                    if (code < 200 || code >= 300) {
                        error = new BridgeException("HTTP " + code + " for " + url);
                    }
                } catch (IOException e) {
                    error = new BridgeException(e);
                }
                final Response response = data == null ? null : new Response(data);
                final BridgeException e = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.response(Request.this, response, e);
                    }
                });
            }
        }).start();
        return this;
    }
}
