/* Stand-in for the Facebook SDK's HttpMethod (v3 and v4): the method of a graph request. */
package com.facebook;

public enum HttpMethod {
    GET, POST
}
