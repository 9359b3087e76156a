/*
 * Static bridge through which the Cocos2d-x script layer calls into Java, and through which Java
 * reports back to Lua. sdkCallFunc and callFunc dispatch on a string key in param1 to the
 * GameActivity instance stored by init, or to audio, speech, storage and webcam helpers.
 * sdkCallFunc returns ints: -1 for actions with no value, for unknown keys and on exceptions.
 * callFunc returns strings and "error" on exceptions. callLuaFunction passes asynchronous results,
 * such as login outcomes, to native code.
 */
package com.game.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public class GameHelper {
    private static String TAG = "cocos2dx";
    /**
     * Set from GameActivity.onCreate. Several branches cast it to GameActivity, so init must receive
     * that class.
     */
    private static Activity sActivity = null;
    private static GameHelper instance;

    /**
     * Creates the instance lazily on first call; the static methods below do not use it.
     */
    public static GameHelper getInstance() {
        if (instance == null) {
            instance = new GameHelper();
        }
        return instance;
    }

    public static void init(Activity activity) {
        sActivity = activity;
    }

    /**
     * Implemented in the game's native library; GameActivity passes err 0 for success and 1 for
     * failure.
     */
    private native static void nativeCallLuaFunc(String func, int err, String msg);
    public static void callLuaFunction(String func, int err, String msg) {
        nativeCallLuaFunc(func, err, msg);
    }

    //sdk接口
    public static int sdkCallFunc(String param1, String param2, int param3, float param4, String param5) {
        // param1 picks the action; param2 to param5 carry its arguments, with param3 also choosing
        // the webcam mode.
        Log.d(TAG, "== sdkCallFunc ==" + param1 + ",arg1:" + param2 + ",arg2:" + String.valueOf(param3) + ",arg3:" + String.valueOf(param4) + ",arg4:" + String.valueOf(param5));
        try {
            if (param1.equals("tapAntiAddictionInit")) {
                ((GameActivity) sActivity).tapAntiAddictionInit();
            } else if (param1.equals("tapLogin")) {
                ((GameActivity) sActivity).tapLogin();
            } else if (param1.equals("tapLogout")) {
                ((GameActivity) sActivity).tapLogout();
            } else if (param1.equals("wxPay")) {
                ((GameActivity) sActivity).wxPay(param2);
            } else if (param1.equals("zfbPay")) {
                ((GameActivity) sActivity).zfbPay(param2);
            } else if (param1.equals("copyStr")) {
                // Before GameActivity.onCreate has run, the static clipboard is null, so this
                // throws and the call returns -1 from the catch.
                GameActivity.copyStr(param2);
            } else if (param1.equals("freeSpace")) {
                // freeSpace and totalSpace come back as long-like values cast to int for the
                // script layer.
                return  (int)ApiForCocos2d.getInstance().freeSpace();
            } else if (param1.equals("totalSpace")) {
                return  (int)ApiForCocos2d.getInstance().totalSpace();
            } else if (param1.equals("signalStrength")) {
                // Both readings are cached values and are 0 until the first broadcast or callback
                // arrives.
                return  GameActivity.getSignalStrength();
            } else if (param1.equals("batteryLevel")) {
                return GameActivity.getBatteryLevel();
            }else if (param1.equals("speechInit")) {
                Speech.getInstance().init(sActivity);
            }else if (param1.equals("speechRecognize")) {
                Speech.getInstance().speechRecognizeFile(param5, param2);
            }else if (param1.equals("audioInit")) {
                // Boolean results from the recorder are mapped to 1 or 0.
                return AudioRecorder.getInstance().init(param3, param2) ? 1:0;
            }else if (param1.equals("audioStart")) {
                return AudioRecorder.getInstance().start() ? 1:0;
            }else if (param1.equals("audioStop")) {
                AudioRecorder.getInstance().stop();
            }else if (param1.equals("audioSetVolume")) {
                AudioRecorder.getInstance().setVolume(param3);
            }else if (param1.equals("audioGetVolume")) {
                return AudioRecorder.getInstance().getVolume();
            }else if (param1.equals("audioIsRecording")) {
                return AudioRecorder.getInstance().isRecording() ? 1:0;
            } else if (param3 == 1 && param1.equals("webcam")) {
                //打开摄像头拍摄
                WebcamActivity.startService(sActivity,"TakePhoto",param2, param5, "png");
            } else if (param3 == 2 && param1.equals("webcam")) {
                //打开相册
                WebcamActivity.startService(sActivity,"OpenPhotoGallery",param2, param5, "png");
            } else if (param3 == 3 && param1.equals("webcam")) {
                //打开摄像头拍摄
                WebcamActivity.startService(sActivity,"TakePhoto",param2, param5, "jpg");
            } else if (param3 == 4 && param1.equals("webcam")) {
                //打开相册
                WebcamActivity.startService(sActivity,"OpenPhotoGallery",param2, param5, "jpg");
            } else if (param1.equals("openUrl")) {
                // Opens param2 with ACTION_VIEW, so the system picks an app that handles the URI.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(param2));
                sActivity.startActivity(intent);
            } else {
                // Unknown keys, and "webcam" with a param3 outside 1 to 4, only log and fall
                // through to -1.
                Log.i(TAG, "sdkCallFunc_todo==" + param1);
            }
            // Every branch that does not return earlier ends here, so -1 means "no value", not an
            // error.
            return -1;
        } catch (Exception e) {
            Log.i(TAG, "Exception===" + param1);
            e.printStackTrace();
        }
        // Reached only after an exception, so callers cannot tell a failed action from one that
        // returns nothing.
        return -1;
    }


    /**
     * Keys handled here return device, app and package facts; any other key goes to
     * GameActivity.callFunc.
     */
    public static String callFunc(String param1, String param2, int param3, float param4, String param5) {
        Log.d("gamecore", "== callFunc ==" + param1 + ",arg1:" + param2 + ",arg2:" + String.valueOf(param3) + ",arg3:" + String.valueOf(param4) + ",arg4:" + String.valueOf(param5));
        try {
            if (param1.equals("idfa")){//idfa
                return GameActivity.getIdfa();
            }else if (param1.equals("getuiId")) {//个推id
                // This key always returns "".
                return "";
            }else if (param1.equals("getDeviceName")) {//手机型号
                return GameActivity.getDeviceName();
            }else if (param1.equals("ip")) {//ip
                return GameActivity.getIp();
            }else if (param1.equals("app_name")) {//app名称
                return ((GameActivity) sActivity).getApplicationName();
            }else if (param1.equals("system_version")) {//系统版本
                return "android_" + Build.VERSION.RELEASE;
            }else if (param1.equals("carrier_name")) {//手机运营商
                return GameActivity.getCarrierName();
            }else if (param1.equals("channel")) {//渠道
                return ((GameActivity) sActivity).getChannel() ;
            }else if (param1.equals("package_name")) {//包名
                return sActivity.getPackageName();
            }else if (param1.equals("package_version")) {//版本号
                // Throws NameNotFoundException if the package cannot be found; the catch turns
                // that into "error".
                return  sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0).versionName;
            } else {
                // Unknown keys are passed on with all five arguments.
                return ((GameActivity) sActivity).callFunc(param1, param2, param3, param4, param5);
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception===" + param1);
           // "error" is returned for any exception, including a failed cast when sActivity is not
           // a GameActivity.
           return "error";
        }
    }

    public static void speechRecognize (String param1,byte[] param2,int param3){
        Log.v(TAG, param1 + "==" + param2.length + "===" + param3);
        // Passes the name and raw audio bytes to Speech; param3 is only logged.
        Speech.getInstance().speechRecognize(param1, param2);
    }
}
