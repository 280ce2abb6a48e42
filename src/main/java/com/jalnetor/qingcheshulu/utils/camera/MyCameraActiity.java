/*
 * Opens the system camera and returns the photo path. A new file under the app's camera folder is
 * shared with the camera app through a FileProvider URI, and the path is kept across recreation so
 * the result can still be matched to it.
 */
package com.jalnetor.qingcheshulu.utils.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jalnetor.qingcheshulu.Constants;

import java.io.File;

/**
 * 调用系统相机拍一张照片，存入应用目录，照片路径通过 extra "uri" 返回
 */
public class MyCameraActiity extends Activity {

    private static final int TAKE_PHOTO = 1;

    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation the capture request is still pending, so the saved path is restored
            // and the camera is not started again.
            file = new File(savedInstanceState.getString("file"));
            return;
        }
        File dir = new File(Constants.SDPATH + "/camera/");
        dir.mkdirs();
        file = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file", file.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel or an empty file finishes without setting a result, so the caller sees
        // RESULT_CANCELED.
        if (resultCode == RESULT_OK && file.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("uri", file.getPath()));
        }
        finish();
    }
}
