// Stand-in for Bridge's callback: receives the Response and, on failure, a BridgeException.
package com.afollestad.bridge;

public interface Callback {

    void response(Request request, Response response, BridgeException e);
}
