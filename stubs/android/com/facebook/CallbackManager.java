/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager. The stand-in LoginManager delivers its result
 * directly (no Facebook activity), so onActivityResult has nothing to route and returns false.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
