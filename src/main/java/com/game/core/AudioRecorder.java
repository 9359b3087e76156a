/*
 * init checks the microphone permission, releases any earlier session and builds an AudioRecord
 * sized to the platform's minimum buffer. start opens the output file, starts capture and spawns a
 * writer thread. stop clears the flag, stops capture, joins that thread and releases the recorder.
 * The writer loop scales each sample by volume, clamps it to the 16-bit range and writes it
 * little-endian, and it stores the peak of each non-empty read as level. recording, volume and
 * level are volatile because the writer thread and the caller's thread both touch them.
 */
package com.game.core;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone as raw 16-bit mono PCM into a file, on a background thread.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    private static final int REQUEST_RECORD_AUDIO = 1;
    private static AudioRecorder instance;

    private Activity activity;
    private AudioRecord record;
    private String path;
    private int bufferSize;
    private Thread thread;
    private volatile boolean recording;
    /** Percent applied to every sample written; 100 keeps them as recorded. */
    private volatile int volume = 100;
    /** Level, 0 to 100, of the latest samples read. */
    private volatile int level;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        this.activity = activity;
    }

    /** Prepares the microphone at sampleRate to record into path; false when it cannot. */
    public boolean init(int sampleRate, String path) {
        // setCurrentActivity must have run first, because activity is dereferenced here. Without
        // the permission this returns false at once, before the user answers, so recording needs a
        // later init call.
        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return false;
        }
        // Stops and releases any previous recorder and its writer thread before a new recorder
        // replaces it.
        stop();
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for parameters the device does not
        // support, so any value that is not positive aborts.
        if (bufferSize <= 0) {
            return false;
        }
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        this.path = path;
        return record.getState() == AudioRecord.STATE_INITIALIZED;
    }

    public boolean start() {
        // Refuses when init has not produced a recorder or when a session is already running.
        if (record == null || recording) {
            return false;
        }
        FileOutputStream out;
        try {
            // The file is opened on the caller's thread, so an open failure comes back as false
            // and is not lost inside the writer thread. The writer then owns the stream and closes
            // it.
            out = new FileOutputStream(path);
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + path, e);
            return false;
        }
        record.startRecording();
        recording = true;
        // recording is set before the thread starts, so the writer's loop condition is already
        // true on its first check.
        thread = new Thread(() -> write(out), TAG);
        thread.start();
        return true;
    }

    private void write(FileOutputStream out) {
        // bufferSize is in bytes, and each 16-bit sample takes two of them: 1280 bytes give 640
        // samples.
        short[] samples = new short[bufferSize / 2];
        byte[] bytes = new byte[samples.length * 2];
        try (FileOutputStream file = out) {
            while (recording) {
                // A read of 0 or a negative error code leaves the for loop empty and skips the
                // write, and the loop then reads again.
                int n = record.read(samples, 0, samples.length);
                int peak = 0;
                for (int i = 0; i < n; i++) {
                    // The short is promoted to int before abs, so -32768 gives 32768 rather than
                    // overflowing.
                    peak = Math.max(peak, Math.abs(samples[i]));
                    // Scaling is done in int and then clamped. At volume 50, -30000 becomes
                    // -15000. At 200, 20000 would become 40000 and clamps to 32767.
                    int v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, samples[i] * volume / 100));
                    // Low byte first, then high byte, which is little-endian PCM: 8000 is written
                    // as 0x40, 0x1F.
                    bytes[2 * i] = (byte) v;
                    bytes[2 * i + 1] = (byte) (v >> 8);
                }
                if (n > 0) {
                    // Peak as a whole percent of full scale: 30000 × 100 / 32767 gives 91, and
                    // 32768 gives 100 after the cap.
                    level = Math.min(100, peak * 100 / Short.MAX_VALUE);
                    file.write(bytes, 0, 2 * n);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + path, e);
        }
    }

    public void stop() {
        if (record == null) {
            return;
        }
        // Clearing the flag first lets the writer loop end after its current read. join then waits
        // until the file is closed, and only after that is the recorder released under it.
        recording = false;
        if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            record.stop();
        }
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The recorder is still released even if the join was
                // cut short.
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        record.release();
        record = null;
    }

    public void setVolume(int percent) {
        volume = percent;
    }

    public int getVolume() {
        // Returns the level measured by the writer thread, not the percent passed to setVolume.
        return level;
    }

    public boolean isRecording() {
        return recording;
    }
}
