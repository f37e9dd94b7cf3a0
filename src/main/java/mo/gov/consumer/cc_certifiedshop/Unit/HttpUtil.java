/*
 * Static wrappers around two shared HTTP clients. GET calls go through one asynchronous client
 * whose timeout is set to 5000 ms when the class loads. post instead uses a synchronous client, so
 * it blocks the calling thread until the response handler has run. getClient exposes the
 * asynchronous client itself, so any setting changed on it affects every later get.
 */
package mo.gov.consumer.cc_certifiedshop.Unit;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class HttpUtil {

    private static AsyncHttpClient client = new AsyncHttpClient();
    private static SyncHttpClient client_s = new SyncHttpClient();

    static {
        client.setTimeout(5000);
    }

    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

    public static void get(String url, JsonHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }

    public static void get(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

    public static void get(String url, BinaryHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }

    public static void post (String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        client_s.post(url, params, responseHandler);
    }



    public static AsyncHttpClient getClient() {
        return client;
    }
}
