// Stand-in for the Facebook SDK's CallbackManager (the sign-in service is not reachable here): routes activity results to handlers registered per request code.
package com.facebook;

import android.content.Intent;
import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    interface Callback { void onResult(int resultCode, Intent data); }

    class Impl implements CallbackManager {
        private final Map<Integer, Callback> callbacks = new HashMap<>();

        public void register(int requestCode, Callback callback) { callbacks.put(requestCode, callback); }

        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback c = callbacks.get(requestCode);
            if (c != null) c.onResult(resultCode, data);
            return c != null;
        }
    }

    class Factory {
        public static CallbackManager create() { return new Impl(); }
    }
}
