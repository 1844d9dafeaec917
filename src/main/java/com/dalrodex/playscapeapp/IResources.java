package com.dalrodex.playscapeapp;

/**
 * Named values of the SDK configuration. Both return null for a name that is not there.
 */
public interface IResources {

    String getString(String name);

    String[] getStringArray(String name);
}
