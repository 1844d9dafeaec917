package com.dalrodex.utils.http.rest.exception;

/**
 * A request value that cannot be sent.
 */
public class InvalidData extends Exception {

    public InvalidData(String message) {
        super(message);
    }
}
