/*
 * Drives AudioRecorder and Speech through GameHelper.sdkCallFunc keys under Robolectric. A
 * ShadowAudioRecord source feeds the recorder and ShadowSpeechRecognizer stands behind the
 * recognizer. Lua callbacks are checked through ShadowGameHelper.calls.
 */
package com.game.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.cocos2dx.lib.Cocos2dxStart;
import org.cocos2dx.lib.ShadowGameHelper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioSpeechTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GameActivity activity;

    @Before
    public void start() {
        activity = Cocos2dxStart.launch();
    }

    /**
     * Every call from these tests passes 0 as the fourth argument.
     */
    private static int sdk(String key, String param2, int param3, String param5) {
        return GameHelper.sdkCallFunc(key, param2, param3, 0, param5);
    }

    @Test
    public void recordsScaledPcmIntoTheFile() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The source hands over two samples on the first read and then returns 0 after a short
        // sleep, so the writer thread writes exactly four bytes and then idles without spinning.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private boolean fed;

            @Override
            public int readInShortArray(short[] samples, int offset, int count, boolean blocking) {
                if (fed) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return 0;
                }
                fed = true;
                samples[offset] = 16000;
                samples[offset + 1] = -30000;
                return 2;
            }
        });
        File file = new File(folder.getRoot(), "voice.pcm");
        // The permission granted above lets init pass its check, and the call returns 1 for
        // success.
        assertEquals(1, sdk("audioInit", file.getPath(), 16000, ""));
        // Volume 50 halves each written sample: 16000 becomes 8000 and -30000 becomes -15000.
        sdk("audioSetVolume", "", 50, "");
        assertEquals(1, sdk("audioStart", "", 0, ""));
        assertEquals(1, sdk("audioIsRecording", "", 0, ""));
        // Polls for up to 200 × 10 ms while the writer thread flushes both samples, four bytes in
        // all.
        for (int i = 0; i < 200 && file.length() < 4; i++) {
            Thread.sleep(10);
        }
        // The level uses the unscaled peak: 30000 × 100 / 32767 is 91 in integer division.
        assertEquals(91, sdk("audioGetVolume", "", 0, ""));
        sdk("audioStop", "", 0, "");
        assertEquals(0, sdk("audioIsRecording", "", 0, ""));
        // 8000 and -15000, little-endian.
        assertArrayEquals(new byte[]{0x40, 0x1f, 0x68, (byte) 0xc5}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void recognizesAFileAndBytesAndReportsToLua() throws Exception {
        sdk("speechInit", "", 0, "");
        File file = folder.newFile("voice.pcm");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        // A path as param2 sends this through the file route, and param5 names the Lua callback.
        sdk("speechRecognize", file.getPath(), 0, "onSpeech");
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("你好", "泥嚎")));
        // Only the first result reaches Lua, which gives onSpeech(0, 你好).
        shadowOf(recognizer).triggerOnResults(results);

        // The byte route writes {5, 6, 7} to a cache file. The assertion below reads them back
        // through the descriptor carried in the recognizer's intent.
        GameHelper.speechRecognize("onBytes", new byte[]{5, 6, 7}, 3);
        ParcelFileDescriptor audio = shadowOf(recognizer).getLastRecognizerIntent()
                .getParcelableExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE);
        assertArrayEquals(new byte[]{5, 6, 7}, new FileInputStream(audio.getFileDescriptor()).readAllBytes());
        // ERROR_NO_MATCH is 7, hence onBytes(7, ) with empty text.
        shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);

        assertEquals(List.of("onSpeech(0, 你好)", "onBytes(7, )"), ShadowGameHelper.calls);
    }
}
