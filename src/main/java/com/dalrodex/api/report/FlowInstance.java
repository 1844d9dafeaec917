package com.dalrodex.api.report;

/**
 * One running flow, as Report.startNewFlow started it. Steps are reported by its id.
 */
public class FlowInstance {
    private final String mId;
    private final String mType;

    public FlowInstance(String id, String type) {
        mId = id;
        mType = type;
    }

    public String getId() {
        return mId;
    }
}
