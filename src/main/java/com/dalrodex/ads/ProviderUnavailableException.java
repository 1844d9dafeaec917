package com.dalrodex.ads;

/**
 * No provider of the asked media type has an ad ready.
 */
public class ProviderUnavailableException extends Exception {

    public ProviderUnavailableException(String message) {
        super(message);
    }
}
