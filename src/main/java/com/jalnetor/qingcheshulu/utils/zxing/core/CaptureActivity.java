/*
 * Opens the camera once the preview surface exists and sends every preview frame to
 * onPreviewFrame, which tries a ZXing decode. On the first text that parses as a whole number, it
 * returns that number and finishes. Both onPause and surfaceDestroyed release the camera through
 * closeCamera. Because closeCamera nulls the field, whichever of the two runs second does nothing.
 */
package com.jalnetor.qingcheshulu.utils.zxing.core;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.jalnetor.qingcheshulu.R;

/**
 * 扫描车辆二维码：相机预览帧交给 ZXing 解码，二维码内容是车辆 id，以 int extra "SCANID" 返回
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Any failure opening or starting the camera ends the screen with a toast instead of
            // leaving a blank preview.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame reaches onPreviewFrame for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text;
        try {
            // Uses the frame's first width × height bytes as luminance, uncropped and unmirrored;
            // that is where the luminance plane sits in the default preview format.
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
                    size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (ReaderException e) {
            return; // 这一帧里没有二维码，等下一帧
        } finally {
            // Runs on success and on failure alike, so no reader state from one frame carries into
            // the next decode.
            reader.reset();
        }
        try {
            // Surrounding whitespace is trimmed, so "201\n" returns 201. Any other text shows a
            // toast, and scanning goes on with the next frame.
            setResult(RESULT_OK, new Intent().putExtra("SCANID", Integer.parseInt(text.trim())));
            finish();
        } catch (NumberFormatException e) {
            Toast.makeText(this, "不是车辆二维码", Toast.LENGTH_SHORT).show();
        }
    }
}
