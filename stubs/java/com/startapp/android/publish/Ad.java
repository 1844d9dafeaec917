/* Stand-in for the StartApp SDK's Ad: an ad, as passed to the load and display listeners. */
package com.startapp.android.publish;

public abstract class Ad {
}
