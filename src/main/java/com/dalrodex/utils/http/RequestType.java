/*
 * Defines the REST request kinds. Each constant pairs an int method type, a format-string resource
 * path and the parser for its response. The constructor counts the '%' markers in the path once,
 * and generatePath requires exactly that many path ids before it formats the path.
 */
package com.dalrodex.utils.http;

import com.dalrodex.utils.http.rest.data.response.APIParsingModule;
import com.dalrodex.utils.http.rest.data.response.GCMRegister;
import com.dalrodex.utils.http.rest.data.response.Response;
import com.dalrodex.utils.tools.MetadataAdapterTool;

public enum RequestType {
    PostGCMRegister(2, "user/%s", GCMRegister.PARSER);

    /**
     * Looks up by ordinal, so 0 gives PostGCMRegister and any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static RequestType valueOf(int value){
        return values()[value];
    }

    public final int methodType;
    private final String resourcePath;
    private final int mCountNeededPathIds;
    public final APIParsingModule<? extends Response> parsingModule;

    RequestType(int methodType, String resourcePath, APIParsingModule<? extends Response> parserModule) {
        this.methodType = methodType;
        this.resourcePath = resourcePath;
        this.parsingModule = parserModule;
        this.mCountNeededPathIds = MetadataAdapterTool.countOccurrencesOf(resourcePath, '%');
    }

    public String generatePath(Object... pathIds) {
        int countPathIds = pathIds == null ? 0 : pathIds.length;
        // A null array counts as zero ids, and any mismatch throws before formatting. If the count
        // for "user/%s" is one, generatePath("42") returns "user/42".
        if (countPathIds != mCountNeededPathIds) {
            throw new IllegalArgumentException("You should set pathIds");
        }
        return mCountNeededPathIds == 0 ? resourcePath : String.format(resourcePath, pathIds);
    }
}
