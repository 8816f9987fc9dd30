// Stand-in for the Facebook SDK's GraphResponse (the Graph API is not reachable here): the answered JSON object.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) { this.jsonObject = jsonObject; }

    public JSONObject getJSONObject() { return jsonObject; }
}
