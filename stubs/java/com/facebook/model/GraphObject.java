/* Stand-in for the Facebook SDK v3's GraphObject: a graph answer around its JSON object. */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
    private final JSONObject mInnerJSONObject;

    public GraphObject(JSONObject innerJSONObject) {
        mInnerJSONObject = innerJSONObject;
    }

    public JSONObject getInnerJSONObject() {
        return mInnerJSONObject;
    }
}
