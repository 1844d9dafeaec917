package com.dalrodex.utils.tools;

import com.dalrodex.utils.L;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Json to object mapping (Gson) and small string helpers.
 */
public final class MetadataAdapterTool {

    private static final Gson sGson = new Gson();

    private MetadataAdapterTool() {
    }

    /**
     * Null when the json is null or cannot be parsed.
     */
    public static <T> T toObject(String json, Class<T> type) {
        try {
            return sGson.fromJson(json, type);
        } catch (JsonParseException e) {
            L.e(e, "could not parse %s as %s", json, type.getSimpleName());
            return null;
        }
    }

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    public static int countOccurrencesOf(String str, char c) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }
}
