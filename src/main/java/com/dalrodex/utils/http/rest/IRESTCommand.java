package com.dalrodex.utils.http.rest;

import java.io.IOException;

/**
 * One REST call; execute() blocks, so it runs off the main thread.
 */
public interface IRESTCommand<T> {

    T execute() throws IOException;
}
