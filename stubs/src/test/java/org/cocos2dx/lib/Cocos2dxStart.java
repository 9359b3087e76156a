// Stand-in for the Cocos2d-x engine's start: launches GameActivity under Robolectric as Android
// would, then plays the Lua scripts' part, calling GameHelper once for each line of the calls
// file named by -Dcalls (default stubs/calls.txt). The microphone is a steady tone.
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.game.core.GameActivity;
import com.game.core.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxStart {
    public static GameActivity launch() {
        ShadowGameHelper.calls.clear();
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Makes the call, then lets the threads it starts (up to a second each) and the main looper finish. */
    public static <T> T settle(Callable<T> call) throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        T result = call.call();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(1000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void run() throws Exception {
        GameActivity activity = launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInShortArray(short[] samples, int offset, int count, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < count; i++) {
                    samples[offset + i] = (short) (8000 * Math.sin(t++ / 8.0));
                }
                return count;
            }
        });
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "stubs/calls.txt")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            Object result = settle(() -> call(f));
            System.out.println(line + " -> " + result);
        }
    }

    private static Object call(String[] f) throws Exception {
        switch (f[0]) {
            case "sdk":
                return GameHelper.sdkCallFunc(f[1], f[2], Integer.parseInt(f[3]), Float.parseFloat(f[4]), f[5]);
            case "func":
                return GameHelper.callFunc(f[1], f[2], Integer.parseInt(f[3]), Float.parseFloat(f[4]), f[5]);
            case "speech":
                byte[] bytes = Files.readAllBytes(Paths.get(f[2]));
                GameHelper.speechRecognize(f[1], bytes, bytes.length);
                return bytes.length + " bytes";
            default:
                throw new IllegalArgumentException("unknown call kind: " + f[0]);
        }
    }
}
