/* Stand-in for the Facebook SDK v4's GameRequestDialog: the game only declares a field of this type. */
package com.facebook.share.widget;

public class GameRequestDialog {
}
