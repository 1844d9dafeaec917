package com.dalrodex.utils.http.rest.data.response;

/**
 * Base of the parsed API answers.
 */
public abstract class Response {
}
