// Stand-in for the Facebook SDK's GraphRequest (the Graph API is not reachable here): a "me" request answered from the AccessToken's profile.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback { void onCompleted(JSONObject jsonObject, GraphResponse response); }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public Bundle getParameters() { return parameters; }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    /** Posts to the main looper a JSON object with the requested "fields" the profile has (null without a token). */
    public void executeAsync() {
        JSONObject o = token == null ? null : new JSONObject();
        String fields = parameters == null ? null : parameters.getString("fields");
        if (o != null) for (String f : (fields == null ? "id,name" : fields).split(",")) {
            f = f.trim();
            String v = f.equals("id") ? token.getUserId() : f.equals("name") ? token.getName() : f.equals("email") ? token.getEmail() : null;
            try {
                if (v != null) o.put(f, v);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        JSONObject result = o;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(result, new GraphResponse(result)));
    }
}
