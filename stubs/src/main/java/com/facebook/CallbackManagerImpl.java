/*
 * Stand-in for the Facebook SDK (com.facebook): the CallbackManager that CallbackManager.Factory.create() makes.
 * Keeps one result handler per request code and hands each forwarded activity result to the matching one.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    /** Receives the activity result for the request code it was registered under. */
    public interface ResultHandler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> mHandlers = new HashMap<Integer, ResultHandler>();

    public synchronized void registerHandler(int requestCode, ResultHandler handler) {
        if (handler == null) {
            mHandlers.remove(requestCode);
        } else {
            mHandlers.put(requestCode, handler);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler;
        synchronized (this) {
            handler = mHandlers.get(requestCode);
        }
        // Unlike the Facebook SDK, there is no static-callback fallback here, so an unregistered
        // request code gives false.
        return handler != null && handler.onActivityResult(resultCode, data);
    }
}
