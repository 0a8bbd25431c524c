/*
 * Stand-in for the Facebook SDK (com.facebook): routes the activity results the game forwards to the handler
 * registered for that request code (the stand-in LoginManager registers one for its login request code).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns true when a handler registered for requestCode took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
