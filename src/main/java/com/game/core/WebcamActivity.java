/*
 * startService launches this activity with four string extras. onCreate reads them back and, only
 * on first creation, opens the camera for "TakePhoto" or the image picker for any other action.
 * onActivityResult turns the returned image into a Bitmap, compresses it to path, calls Lua and
 * finishes. A camera result arrives as the bitmap in the "data" extra, while a picked image is
 * decoded from its content URI.
 */
package com.game.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo ("TakePhoto") or picks one ("OpenPhotoGallery"), saves it at the given path as
 * png or jpg, and tells Lua: err 0 with the path, or err 1 when cancelled or failed.
 */
public class WebcamActivity extends Activity {
    private static final String TAG = "WebcamActivity";
    private static final int REQUEST_IMAGE = 1;

    private String action;
    private String path;
    private String luaFunc;
    private String format;

    public static void startService(Activity activity, String action, String path, String luaFunc, String format) {
        Intent intent = new Intent(activity, WebcamActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("path", path);
        intent.putExtra("luaFunc", luaFunc);
        intent.putExtra("format", format);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        action = intent.getStringExtra("action");
        path = intent.getStringExtra("path");
        luaFunc = intent.getStringExtra("luaFunc");
        format = intent.getStringExtra("format");
        // A saved state means the activity was recreated while its request was still open, and
        // asking again would open a second camera or picker.
        if (savedInstanceState == null) {
            Intent request = "TakePhoto".equals(action) ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(request, REQUEST_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean saved = false;
        if (resultCode == RESULT_OK && data != null) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                // Any format other than "jpg", including "jpeg" or null, saves as PNG, which
                // ignores the quality of 100.
                Bitmap.CompressFormat type = "jpg".equals(format) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
                saved = picture(data).compress(type, 100, out);
            } catch (Exception e) {
                Log.e(TAG, "cannot save the picture at " + path, e);
            }
        }
        GameHelper.callLuaFunction(luaFunc, saved ? 0 : 1, saved ? path : "");
        // finish runs whatever the outcome, so the activity closes once Lua has been told.
        finish();
    }

    private Bitmap picture(Intent data) throws IOException {
        if ("TakePhoto".equals(action)) {
            return data.getParcelableExtra("data");
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
