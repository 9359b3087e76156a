// Stand-in for the Cocos2d-x engine's native Lua side: receives GameHelper.nativeCallLuaFunc,
// prints each call as the Lua function would get it, and keeps the calls in order for tests.
package org.cocos2dx.lib;

import com.game.core.GameHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(GameHelper.class)
public class ShadowGameHelper {
    /** Each call as "func(err, msg)". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void nativeCallLuaFunc(String func, int err, String msg) {
        String call = func + "(" + err + ", " + msg + ")";
        System.out.println("lua " + call);
        calls.add(call);
    }
}
