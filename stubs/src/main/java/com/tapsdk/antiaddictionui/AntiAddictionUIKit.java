// Stand-in for the TapTap anti-addiction window (part of a sign-in service, not rebuilt). The
// check stays in force: startup answers 1030 (a player the rules block) unless a test's own call
// to nextCode sets the code of the next startup. It answers later through the main looper, as
// the real window would.
package com.tapsdk.antiaddictionui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.antiaddiction.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AntiAddictionUIKit {
    public interface AntiAddictionUICallback {
        void onCallback(int code, Map<String, Object> extras);
    }

    private static final int BLOCKED = 1030;
    private static AntiAddictionUICallback callback;
    private static int next = BLOCKED;
    /** The user id of each startup, in order. */
    public static final List<String> startups = new ArrayList<>();

    public static void nextCode(int code) {
        next = code;
    }

    public static void init(Activity activity, Config config, AntiAddictionUICallback uiCallback) {
        callback = uiCallback;
    }

    public static void startup(Activity activity, String userId) {
        startups.add(userId);
        int code = next;
        next = BLOCKED;
        AntiAddictionUICallback answer = callback;
        new Handler(Looper.getMainLooper()).post(() -> answer.onCallback(code, Collections.emptyMap()));
    }
}
