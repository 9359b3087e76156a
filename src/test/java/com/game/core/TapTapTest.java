/*
 * Checks the TapTap sign-in and anti-addiction flow through sdkCallFunc keys, idling the main
 * looper after each call so posted work and SDK callbacks finish first. Setup signs out and clears
 * the recorded startups, so every test begins without an account.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import org.cocos2dx.lib.Cocos2dxStart;
import org.cocos2dx.lib.ShadowGameHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapTapTest {
    @Before
    public void start() {
        Cocos2dxStart.launch();
        TapLoginHelper.logout();
        AntiAddictionUIKit.startups.clear();
    }

    private static void call(String key) {
        GameHelper.sdkCallFunc(key, "", 0, 0, "");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInThenAntiAddictionTellsLuaTheAccount() {
        // The profile's first field starts anti-addiction. Code 500 then makes the game report err
        // 0 to Lua, with the second and third fields joined by #.
        TapLoginHelper.nextSignIn(new Profile("o1", "u1", "Tom"), null);
        AntiAddictionUIKit.nextCode(500);
        call("tapAntiAddictionInit");
        assertEquals(List.of("o1"), AntiAddictionUIKit.startups);
        assertEquals(List.of("tapSdkBackLogin(0, u1#Tom)"), ShadowGameHelper.calls);
    }

    @Test
    public void cancelAndErrorReachLuaWithErrOne() {
        // With no sign-in queued, the first call counts as cancelled, and a sign-in error reports
        // 登录失败. Neither outcome starts anti-addiction.
        call("tapAntiAddictionInit");
        TapLoginHelper.nextSignIn(null, new AccountGlobalError("network"));
        call("tapAntiAddictionInit");
        assertEquals(List.of("tapSdkBackLogin(1, 取消登录)", "tapSdkBackLogin(1, 登录失败)"), ShadowGameHelper.calls);
        assertTrue(AntiAddictionUIKit.startups.isEmpty());
    }

    @Test
    public void tapLoginRestartsOnCloseAndLogsInAgainOnSwitch() {
        // tapLogin before any sign-in returns -1 and starts nothing.
        assertEquals(-1, GameHelper.sdkCallFunc("tapLogin", "", 0, 0, ""));
        assertTrue(AntiAddictionUIKit.startups.isEmpty());

        TapLoginHelper.nextSignIn(new Profile("o1", "u1", "Tom"), null);
        call("tapAntiAddictionInit");
        // After code 9002 the startup list holds three entries for o1, and Lua hears nothing.
        AntiAddictionUIKit.nextCode(9002);
        call("tapLogin");
        assertEquals(List.of("o1", "o1", "o1"), AntiAddictionUIKit.startups);
        assertTrue(ShadowGameHelper.calls.isEmpty());

        // Code 1001 ends in a cancelled login reported to Lua with err 1.
        AntiAddictionUIKit.nextCode(1001);
        call("tapLogin");
        assertEquals(List.of("tapSdkBackLogin(1, 取消登录)"), ShadowGameHelper.calls);
    }

    @Test
    public void tapLogoutAsksAndCancelDismisses() {
        // A second tapLogout replaces the first dialog, which is no longer showing.
        call("tapLogout");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        call("tapLogout");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, dialog);
        assertFalse(first.isShowing());
        assertEquals("是否退出游戏？", shadowOf(dialog).getMessage().toString());
        // The dialog cannot be cancelled by back or outside taps, and the negative button
        // dismisses it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
