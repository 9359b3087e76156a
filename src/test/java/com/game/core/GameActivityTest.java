/*
 * Exercises GameActivity's query keys through GameHelper.callFunc, which returns strings, and its
 * action keys through GameHelper.sdkCallFunc, which returns ints. Robolectric shadows supply the
 * telephony, Wi-Fi, battery, storage, build and clipboard state. Each test starts from an activity
 * freshly launched by Cocos2dxStart.launch.
 */
package com.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.taptap.sdk.TapLoginHelper;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxStart;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private GameActivity activity;
    private ShadowTelephonyManager telephony;

    @Before
    public void start() {
        activity = Cocos2dxStart.launch();
        telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    private static String query(String key) {
        return GameHelper.callFunc(key, "", 0, 0, "");
    }

    private static int sdk(String key, String param2) {
        return GameHelper.sdkCallFunc(key, param2, 0, 0, "");
    }

    /**
     * Launch must register the battery receiver and the telephony listener, create the Wi-Fi
     * manager and register both SDK ids. It must also hand AudioRecorder the activity, since
     * audioInit without the permission returns 0 and requests RECORD_AUDIO.
     */
    @Test
    public void startWiresEveryPart() {
        assertEquals("com.game.core", query("package_name"));
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)));
        assertNotNull(telephony.getListener());
        assertNotNull(activity.getWifiManager());
        assertEquals("YOUR_WX_APP_ID", WXAPIFactory.registered.get(WXAPIFactory.registered.size() - 1));
        assertEquals("YOUR_TAP_CLIENT_ID", TapLoginHelper.clientId);
        assertEquals(0, sdk("audioInit", "voice.pcm"));
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void callFuncAnswersEachQuery() throws Exception {
        // idfa prefers the telephony device id. It falls back to ANDROID_ID when that id is empty,
        // and also when READ_PHONE_STATE is denied even though an id is set.
        telephony.setDeviceId("D1");
        assertEquals("D1", query("idfa"));
        telephony.setDeviceId("");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "A1");
        assertEquals("A1", query("idfa"));
        telephony.setDeviceId("D1");
        telephony.setReadPhoneStatePermission(false);
        assertEquals("A1", query("idfa"));
        telephony.setReadPhoneStatePermission(true);
        ShadowBuild.setBrand("acme");
        ShadowBuild.setDevice("d1");
        ShadowBuild.setModel("M100");
        // The device name is built as brand_device(model).
        assertEquals("acme_d1(M100)", query("getDeviceName"));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
        assertEquals("192.168.1.5", query("ip"));
        assertEquals("Game", query("app_name"));
        assertTrue(query("system_version").startsWith("android_"));
        assertEquals("tap_", query("channel"));
        assertEquals("1.0", query("package_version"));
        // Both getuiId and an unknown query key come back as an empty string.
        assertEquals("", query("getuiId"));
        assertEquals("", query("noSuchKey"));
    }

    @Test
    public void carrierNameFollowsTheImsiPrefix() {
        // Carrier names follow the first five IMSI digits, with 46000 and 46002 mapping to the
        // same carrier. Any other prefix gives 其它, and an empty or null id gives 无卡.
        String[][] cases = {{"460001", "中国移动"}, {"460021", "中国移动"}, {"460011", "中国联通"},
                {"460031", "中国电信"}, {"310260", "其它"}, {"", "无卡"}, {null, "无卡"}};
        for (String[] c : cases) {
            telephony.setSubscriberId(c[0]);
            assertEquals(c[1], query("carrier_name"));
        }
        // Without READ_PHONE_STATE the query answers "error". The finally restores the permission
        // even if the assertion fails.
        telephony.setReadPhoneStatePermission(false);
        try {
            assertEquals("error", query("carrier_name"));
        } finally {
            telephony.setReadPhoneStatePermission(true);
        }
    }

    @Test
    public void deviceStatusComesFromBroadcastListenerAndStorage() {
        // Idling the main looper delivers the broadcast to the receiver registered at launch, and
        // level 42 out of scale 100 reads back as 42.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, sdk("batteryLevel", ""));

        // The listener's update arrives only once the looper idles, and a default SignalStrength
        // reads back as 99.
        telephony.setSignalStrength(new SignalStrength());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(99, sdk("signalStrength", ""));

        // The arguments are total, free and available block counts. With ShadowStatFs's 4096-byte
        // blocks, 256 blocks make one megabyte. Free space therefore uses the available 256 × 512
        // and gives 512, not the free 600, and the total gives 1000.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 256 * 1000, 256 * 600, 256 * 512);
        assertEquals(512, sdk("freeSpace", ""));
        assertEquals(1000, sdk("totalSpace", ""));
    }

    @Test
    public void copyStrAndOpenUrl() {
        sdk("copyStr", "hello");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // openUrl starts an ACTION_VIEW intent for the URL yet still answers -1.
        assertEquals(-1, sdk("openUrl", "https://example.com/a"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/a"), started.getData());
    }

    @Test
    public void unknownKeysAndFailuresAreLoggedAndGiveMinusOne() {
        assertEquals(-1, sdk("noSuchKey", ""));
        assertEquals(-1, sdk("openUrl", null));
        assertTrue(ShadowLog.getLogsForTag("cocos2dx").stream().anyMatch(l -> l.msg.equals("sdkCallFunc_todo==noSuchKey")));
        assertTrue(ShadowLog.getLogsForTag("cocos2dx").stream().anyMatch(l -> l.msg.equals("Exception===openUrl")));
    }
}
