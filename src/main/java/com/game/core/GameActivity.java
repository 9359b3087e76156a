/*
 * Hosts the Cocos2d-x game and provides the platform services that the script layer reaches
 * through GameHelper. onCreate stores the instance in static fields and registers a battery
 * receiver and a signal-strength listener, whose latest readings are cached in static ints. It
 * also sets up the WeChat API and TapTap login; onDestroy removes the receiver and the listener
 * again. Login runs TapTap sign-in, then the anti-addiction kit, and reports the result to Lua as
 * "tapSdkBackLogin". Payments hand order strings to WeChat or Alipay on worker threads, and static
 * getters return null, 0 or "" until onCreate has set isGetPermission.
 */
package com.game.core;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.game.core.zfb.PayResult;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity {
    private static final String TAG = "GameActivity";
    /**
     * Static gate read by every device-info getter; only onCreate sets it, so calls made before
     * the activity exists get the fallback values.
     */
    private static boolean isGetPermission = false;

    private static final int ZFB_SDK_PAY_FLAG = 1;

    /**
     * Static handle used by the static helpers and the SDK callbacks; it is valid only after
     * onCreate has run.
     */
    private static GameActivity mActivity;
    private static ClipboardManager myClipboard;
    private static ClipData myClip;

    private static String tapClientID = "YOUR_TAP_CLIENT_ID";
    private AlertDialog dialog;

    private static String wx_appid = "YOUR_WX_APP_ID";
    private static String wx_partnerId = "YOUR_WX_PARTNER_ID";
    private IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle b) {
        Log.d(TAG, "===================onCreate()=======start====");
        // The static fields must be set before any helper that reads them can be called.
        mActivity = this;
        isGetPermission = true;

        // GameHelper casts its stored activity to GameActivity when it dispatches script calls, so
        // it receives this instance before anything else runs.
        GameHelper.init(this);

        super.onCreate(b);

        // copyStr reads this static clipboard, so copying works only after this line.
        myClipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        //语音识别相关
        AudioRecorder.getInstance().setCurrentActivity(this);

        // Sticky battery broadcasts keep m_battery_level current; onDestroy unregisters this same
        // receiver object.
        registerReceiver(m_batteryReceiver = new BatteryBroadcastReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        this.m_myListener = new MyPhoneStateListener();
        this.m_tel_mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Signal readings go into m_signal_strength; onDestroy passes LISTEN_NONE with the same
        // listener to stop them.
        this.m_tel_mgr.listen(this.m_myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        this.m_wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        //微信相关
        wxapi = WXAPIFactory.createWXAPI(GameActivity.this, wx_appid, true);
        // The app id registered here must be the same one put into every PayReq in sendWxPayReq.
        wxapi.registerApp(wx_appid);

        // Login initialisation is posted to the UI thread, so it runs after onCreate returns.
        tapInit();

        Log.d(TAG, "===================onCreate()=======end====");
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // These two lines undo the receiver and the listener set up in onCreate, so neither keeps
        // a reference to this activity once it is gone.
        unregisterReceiver(m_batteryReceiver);
        m_tel_mgr.listen(m_myListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onLoadNativeLibraries() {
        super.onLoadNativeLibraries();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void tapInit() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // TapLoginHelper must be initialised before tapAntiAddictionInit or tapLogin can
                // use it.
                TapLoginHelper.init(mActivity, tapClientID);
            }
        });
    }

    public void tapLogin() {
        // The result callback is registered here, before startup below, so every anti-addiction
        // result code reaches the switch.
        AntiAddictionUIKit.init(mActivity, new Config.Builder()
                .withClientId(tapClientID)//客户端 ID
                .enableTapLogin(true)
                .showSwitchAccount(true)
                .build(), (code, extras) -> {
            switch (code) {
                case 500: {
                    Log.d("tapAntiAddictionInit","防沉迷登陆成功");
                    Log.d(TAG, "TapTap authorization succeed");
                    // Code 500 is the success path: the profile's unionid and name are sent to Lua
                    // with error 0 as one string, e.g. "u123#Alice".
                    Profile currentProfile = TapLoginHelper.getCurrentProfile();
                    String userid = currentProfile.getUnionid();
                    String nickName = currentProfile.getName();
                    Log.e("onLoginSuccess", "userid:" + userid + "\n nickName:" + nickName);
                    GameHelper.callLuaFunction("tapSdkBackLogin", 0 , userid + "#" + nickName);
                    break;
                }
                case 1030: {
                    //当前用户为未成年人且当前请求的功能在防沉迷的拦截规则之内
                    Log.d("tapAntiAddictionInit","防沉迷未成年玩家无法进行游戏");
                    break;
                }
                case 9002: {
                    Log.d("tapAntiAddictionInit","防沉迷实名认证过程中点击了关闭实名窗");
                    // Closing the real-name window re-runs tapLogin, which initialises the kit
                    // again and restarts it for the same profile.
                    tapLogin();
                    break;
                }
                case 1050: {
                    //时长限制
                    Log.d("tapAntiAddictionInit","时长限制");
                    break;
                }
                case 1001:
                    Log.d("tapAntiAddictionInit","防沉迷实名认证过程中点击了切换账号按钮");
                    // Switching account goes back through TapTap sign-in, whose success callback
                    // calls tapLogin again.
                    tapAntiAddictionInit();
                    break;
                case 1000:
                    Log.d("tapAntiAddictionInit","退出账号");
                    //退出登录
                    break;
                default:
                    break;
            }
        });
        Profile currentProfile = TapLoginHelper.getCurrentProfile();
        // The kit is started for the profile that TapTap sign-in left current, identified by its
        // openid.
        AntiAddictionUIKit.startup(mActivity, currentProfile.getOpenid());
    }

    public void tapAntiAddictionInit() {
        // Sign-in results go to Lua as "tapSdkBackLogin": success continues into tapLogin, while
        // cancel or error report error 1 with a message.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken token) {
                tapLogin();
            }

            @Override
            public void onLoginCancel() {
                GameHelper.callLuaFunction("tapSdkBackLogin", 1, "取消登录");
            }

            @Override
            public void onLoginError(AccountGlobalError e) {
                GameHelper.callLuaFunction("tapSdkBackLogin", 1, "登录失败");
            }
        });
        // Only the "public_profile" scope is requested, which is enough for the unionid and name
        // read in tapLogin.
        TapLoginHelper.startTapLogin(mActivity, "public_profile");
    }

    public void tapLogout() {
        Log.e("tapLogout", "退出游戏");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any dialog from an earlier call is closed before the new one replaces the field,
                // so the dialogs never stack.
                if (dialog != null){
                    dialog.dismiss();
                }
                dialog = new AlertDialog.Builder(GameActivity.mActivity).setMessage("是否退出游戏？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // On confirmation the app logs out of TapTap, finishes the activity and
                        // ends the process; the negative button only closes the dialog.
                        TapLoginHelper.logout();
                        finish();
                        System.exit(0);
                    }
                }).setNegativeButton("取消", null).create();
                dialog.show();
            }
        });
    }

    /**
     * sendReq runs on a new thread, per the inline note, so the caller's thread is never held.
     */
    public void wxPay(String info) {
        new Thread(new Runnable() {
            @Override
            public void run() { // 这里最好开个子线程，要不然会阻塞主线程........
                sendWxPayReq(info);

            }
        }).start();

    }

    /**
     * 解析订单信息 prepayId#sign#timeStamp#nonceStr 并调起微信支付
     */
    private void sendWxPayReq(String info) {
        // The fields come in the order prepayId#sign#timeStamp#nonceStr: for "p1#s1#t1#n1", res[0]
        // is the prepayId, res[1] the sign, res[2] the timestamp and res[3] the nonce, so a string
        // with fewer than four parts throws here.
        String[] res = info.split("#");
        Log.d("Android wxPay", Arrays.deepToString(res));
        PayReq req = new PayReq();
        // The same app id is registered in onCreate.
        req.appId = wx_appid;
        req.partnerId = wx_partnerId;

        req.prepayId = res[0];
        req.nonceStr = res[3];
        req.timeStamp = res[2];    //时间戳
        req.packageValue = "Sign=WXPay";
        req.sign = res[1];
        wxapi.sendReq(req);

    }

    /**
     * Builds a 36-character alphabet of 0-9 followed by a-z, then draws 32 characters from it
     * uniformly, with repeats allowed.
     */
    private static String RandomStr() {
        StringBuffer sbuffer = new StringBuffer();
        for (int i = 0; i <= 9; i++) {
            sbuffer.append(i);
        }
        for (int i = 97; i <= 122; i++) {
            sbuffer.append((char) i);
        }

        int beginIndex = 0;

        StringBuffer r_sbuffer = new StringBuffer();
        for (int i = 0; i < 32; i++) {
            int randomIndex = (int) (beginIndex + Math.random() * (sbuffer.length() - beginIndex));
            r_sbuffer.append(sbuffer.charAt(randomIndex));
        }

        return r_sbuffer.toString();

    }

    /**
     * The result is the month, day and time as ten digits followed by the start of a random int,
     * cut to 15 characters: "0315142530" plus "12345678" gives "031514253012345".
     */
    private static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);
        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * A Handler made with no Looper argument binds to the thread that builds the activity, so the
     * payment results that zfbPay posts from its worker thread are handled there.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ZFB_SDK_PAY_FLAG: {
                    // msg.obj carries the raw map returned by payV2, and PayResult wraps that map.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Both branches only log; per the comments, the real order state comes from
                    // the server's asynchronous notice.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Log.e("支付宝支付结果", payResult + "");


                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Log.e("支付宝支付结果", payResult + "");

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 调用支付宝的 SDK 进行支付
     */
    public void zfbPay(String info) {
        // payV2 runs on a new thread, and its result map comes back to mHandler under
        // ZFB_SDK_PAY_FLAG.
        Log.d("zfbPay", "enter zfbPay info:"+info);
        final String orderInfo = info.trim();   // 订单信息
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(GameActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("result", result.toString());
                Message msg = new Message();
                msg.what = ZFB_SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        new Thread(payRunnable).start();
    }
    
    public static void copyStr(String str) {
        Log.v("AppActivity", "copyStr:" + str);

        // The clip is labelled "text" and replaces the current primary clip.
        myClip = ClipData.newPlainText("text", str);
        myClipboard.setPrimaryClip(myClip);
    }
    
    public String getChannel() {
        Log.v("getChannel", "getChannel:" + "tap_");
        // The channel is a fixed "tap_" prefix.
        return "tap_";

    }
    //获取手机唯一标识码 IDFA
    public static String getIdfa() {
        // Uses the telephony device id, and falls back to ANDROID_ID when that id is null, empty
        // or not readable (Android 10 and later keep it from ordinary apps).
        if (isGetPermission) {
            // Any SecurityException from getDeviceId is swallowed, which leaves idfa null and
            // selects the ANDROID_ID branch.
            TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // IDFA
            String idfa = null;
            try {
                idfa = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
            }
            if (idfa != null && !idfa.equals("")) {
                return idfa;
            } else {
                return Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } else {
            return null;
        }
    }
    
    public static String getIp() {
        if (isGetPermission) {
            // getWifiManager is itself gated, so this relies on isGetPermission as well.
            WifiInfo info = mActivity.getWifiManager().getConnectionInfo();

            return Formatter.formatIpAddress(info.getIpAddress());
        } else {
            return null;
        }
    }

    //获取手机型号
    public static String getDeviceName() {
        // Gives "brand_device(model)" from the Build constants.
        if (isGetPermission) {
            return Build.BRAND + "_" + Build.DEVICE + "(" + Build.MODEL + ")";
        } else {
            return "";
        }
    }

    public static String getCarrierName() {
        if (isGetPermission) {
            TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = telephonyManager.getSubscriberId();
            // An IMSI that is null or empty gives the no-SIM label; the prefix checks below map
            // fixed prefixes to carrier labels, and any other prefix gives the generic label.
            if (imsi == null || imsi.equals(""))
                return "无卡";
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                return "中国移动";
            } else if (imsi.startsWith("46001")) {
                // 中国联通
                return "中国联通";
            } else if (imsi.startsWith("46003")) {
                // 中国电信
                return "中国电信";
            } else {
                return "其它";
            }
        } else {
            return "";
        }
    }


    public String getApplicationName() {

        PackageManager packageManager = null;

        ApplicationInfo applicationInfo = null;

        String applicationName = "";

        // Any failure in the lookup leaves the initial "", so callers get an empty name rather
        // than an exception.
        try {

            packageManager = getApplicationContext().getPackageManager();

            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);

            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);

        } catch (Exception e) {
        }

        return applicationName;

    }

    private  class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Only the GSM strength reading is kept, overwriting the last one.
            m_signal_strength = signalStrength.getGsmSignalStrength();
        }
    }

    public static int getSignalStrength (){
        if (isGetPermission) {
            // Returns the last cached reading, and 0 until the first callback arrives.
            return m_signal_strength;
        }else {
            return 0;
        }
    }

    public WifiManager getWifiManager() {
        if (isGetPermission) {
            return m_wifiManager;
        }else {
            return null;
        }

    }

    public static int getBatteryLevel (){
        if (isGetPermission) {
            return m_battery_level;
        }else {
            return  0;
        }
    }

    /**
     * Fallback for GameHelper.callFunc keys it does not handle itself; every key gets "".
     */
    public String callFunc(String sParam1, String sParam2, int iParam3, float fParam4, String sParam5){
        return  "";
    }


    class BatteryBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checking the action guards against other broadcasts that might reach this receiver.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

                // 当前电池电量
                int level = intent.getIntExtra("level", 0);

                // 电池电量最大值
                int scale = intent.getIntExtra("scale", 100);

                // The raw "level" extra is stored, defaulting to 0 when it is absent.
                m_battery_level = level;

            }

        }
    }

    /**
     * Static so the static getters can read it; only BatteryBroadcastReceiver writes it.
     */
    private static int m_battery_level;
    private BatteryBroadcastReceiver m_batteryReceiver;
    private WifiManager m_wifiManager;
    private TelephonyManager m_tel_mgr;
    private MyPhoneStateListener m_myListener;
    /**
     * Static so getSignalStrength can read it; only MyPhoneStateListener writes it.
     */
    private static int m_signal_strength;
}
