package com.dalrodex.playscapeapp;

import java.util.List;

/**
 * One configured experiment (DalrodexConfig.getAllExperimentsConfig): its name, its type, and its
 * variables as listed after the type.
 */
public class ExperimentConfigElement {
    private final String mName;
    private final String mType;
    private final List<String> mVars;

    public ExperimentConfigElement(String name, String type, List<String> vars) {
        mName = name;
        mType = type;
        mVars = vars;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public List<String> getVars() {
        return mVars;
    }
}
