/*
 * init stores the activity and, on the UI thread, replaces any existing recognizer with a new one.
 * speechRecognizeFile opens the file read-only on the UI thread and starts the recognizer with it
 * as the audio source. speechRecognize first copies a byte array into a cache file and then takes
 * the same route. A Listener made for each request holds the Lua function name and the open
 * descriptor, and closes the descriptor when a result or an error arrives. init must run before
 * either recognize method, since both use activity and recognizer.
 */
package com.game.core;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Recognizes recorded speech (16-bit mono PCM, as AudioRecorder writes it) with the platform
 * recognizer, and tells Lua the best result.
 */
public class Speech {
    private static final String TAG = "Speech";
    private static Speech instance;

    private Activity activity;
    private SpeechRecognizer recognizer;

    public static synchronized Speech getInstance() {
        if (instance == null) {
            instance = new Speech();
        }
        return instance;
    }

    /** The recognizer must be made and used on the main thread. */
    public void init(Activity activity) {
        this.activity = activity;
        // runOnUiThread runs the block at once on the main thread and otherwise posts it, so
        // recognizer can still be unset just after init returns on another thread.
        activity.runOnUiThread(() -> {
            // The earlier recognizer is destroyed so that a repeated init does not leave two
            // recognizers alive.
            if (recognizer != null) {
                recognizer.destroy();
            }
            recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
        });
    }

    public void speechRecognizeFile(String luaFunc, String path) {
        activity.runOnUiThread(() -> {
            ParcelFileDescriptor audio;
            try {
                audio = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                Log.e(TAG, "cannot read " + path, e);
                // A file that cannot be opened reports ERROR_CLIENT with empty text, the same
                // shape a recognizer error has.
                GameHelper.callLuaFunction(luaFunc, SpeechRecognizer.ERROR_CLIENT, "");
                return;
            }
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // With a descriptor in EXTRA_AUDIO_SOURCE the recognizer reads audio from it instead
            // of the microphone. The channel-count and encoding extras describe the raw stream as
            // mono 16-bit PCM.
            intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, audio);
            intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1);
            intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
            // Each request gets its own listener, so the callback name and descriptor belong to
            // that request. Setting a new listener replaces the one for any request still running.
            recognizer.setRecognitionListener(new Listener(luaFunc, audio));
            recognizer.startListening(intent);
        });
    }

    /** Writes the bytes to a file in the cache directory and recognizes that. */
    public void speechRecognize(String luaFunc, byte[] bytes) {
        try {
            // Each call gets a new, uniquely named temp file, so two byte requests never share an
            // audio file.
            File file = File.createTempFile("speech", ".pcm", activity.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            // Writing happens on the caller's thread, and only the open and the start move to the
            // UI thread.
            speechRecognizeFile(luaFunc, file.getPath());
        } catch (IOException e) {
            Log.e(TAG, "cannot write the speech file", e);
            GameHelper.callLuaFunction(luaFunc, SpeechRecognizer.ERROR_CLIENT, "");
        }
    }

    private static class Listener implements RecognitionListener {
        private final String luaFunc;
        private final ParcelFileDescriptor audio;

        Listener(String luaFunc, ParcelFileDescriptor audio) {
            this.luaFunc = luaFunc;
            this.audio = audio;
        }

        /**
         * A close failure is only logged, so the Lua callback below still runs.
         */
        private void close() {
            try {
                audio.close();
            } catch (IOException e) {
                Log.w(TAG, "cannot close the audio", e);
            }
        }

        @Override
        public void onResults(Bundle results) {
            close();
            // Only the first entry goes to Lua: the list [你好, 泥嚎] gives 0 and 你好. A missing or
            // empty list gives code 0 with empty text.
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            GameHelper.callLuaFunction(luaFunc, 0, texts == null || texts.isEmpty() ? "" : texts.get(0));
        }

        @Override
        public void onError(int error) {
            close();
            // error is the recognizer's code, passed on unchanged: ERROR_NO_MATCH arrives as 7.
            GameHelper.callLuaFunction(luaFunc, error, "");
        }

        /**
         * The remaining callbacks do nothing, and a request ends only through onResults or
         * onError.
         */
        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
