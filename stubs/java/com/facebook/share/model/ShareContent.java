/* Stand-in for the Facebook SDK v4's ShareContent: the base of what a share dialog shows. */
package com.facebook.share.model;

public abstract class ShareContent {
}
