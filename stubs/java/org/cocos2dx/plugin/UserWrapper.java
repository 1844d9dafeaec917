/* Stand-in for cocos2d-x's plugin-x UserWrapper: the user plugins (e.g. its Facebook plugin) report the result
   of a login or logout through onActionResult, which passes it to the game (logged here, as there is no cocos2d-x
   engine). */
package org.cocos2dx.plugin;

import android.util.Log;

public class UserWrapper {
    public static final int ACTION_RET_LOGIN_SUCCEED = 0;
    public static final int ACTION_RET_LOGIN_FAILED = 1;

    public static void onActionResult(Object plugin, int ret, String msg) {
        Log.d("UserWrapper", "onActionResult " + ret + " " + msg);
    }
}
