// Stand-in for the Facebook SDK's com.facebook.CallbackManager (no Facebook SDK is served here).
package com.facebook;

import android.content.Intent;

/**
 * Receives the activity results of a Facebook sign-in. Sign-in never starts an activity here, so
 * there is never a result to take.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
