/*
 * Each call reads a fresh StatFs for the data directory and divides its byte count by 1024 × 1024,
 * and getInstance lazily creates one shared object under a lock.
 */
package com.game.core;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage figures for Lua: the device's data storage, in megabytes.
 */
public class ApiForCocos2d {
    private static final long MB = 1024 * 1024;
    private static ApiForCocos2d instance;

    public static synchronized ApiForCocos2d getInstance() {
        if (instance == null) {
            instance = new ApiForCocos2d();
        }
        return instance;
    }

    private static StatFs dataStats() {
        return new StatFs(Environment.getDataDirectory().getPath());
    }

    public long freeSpace() {
        // Integer division truncates, so 1,572,864 available bytes, which is 1.5 MB, report 1.
        return dataStats().getAvailableBytes() / MB;
    }

    public long totalSpace() {
        return dataStats().getTotalBytes() / MB;
    }
}
