/* Stand-in for the Millennial Media SDK's MMAd: an ad, as passed to RequestListener. */
package com.millennialmedia.android;

public interface MMAd {
}
