// Stand-in for Bridge's error: a failed connection, an HTTP error status or a body that is not JSON.
package com.afollestad.bridge;

public class BridgeException extends Exception {

    BridgeException(String message) {
        super(message);
    }

    BridgeException(Throwable cause) {
        super(cause);
    }
}
