// Stand-in for the Cocos2d-x engine's activity: a plain Activity that runs the native-library
// hook on create. It loads no native library and starts no GL view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadNativeLibraries();
    }

    protected void onLoadNativeLibraries() {
        Log.d(TAG, "onLoadNativeLibraries: no native library in the stand-in");
    }
}
