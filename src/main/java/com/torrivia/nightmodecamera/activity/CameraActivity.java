/*
 * Opens the default camera onto an off-screen SurfaceTexture as soon as the screen is created, so
 * frames are flowing before any tap. Capture registers a one-shot preview callback; that frame
 * goes through nightMode, then save, and finally FileManager_ rescans so the gallery lists the new
 * file. The camera field is shared by onCreate, capture and onDestroy, and stays null when opening
 * fails, which turns capture into a no-op.
 */
package com.torrivia.nightmodecamera.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torrivia.nightmodecamera.R;
import com.torrivia.nightmodecamera.model.DataModel;
import com.torrivia.nightmodecamera.utils.FileManager_;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The night-mode camera. Capture takes the next preview frame of the device's camera, brightens
 * it so that the mean brightness nears mid grey, and saves it as a .jpg in
 * DataModel.status_folder. Without the camera permission it hands over to PermissionsActivity.
 */
public class CameraActivity extends AppCompatActivity {
    /** Mean brightness that night mode lifts a dark frame towards, and its largest gain. */
    private static final int TARGET_MEAN = 128;
    /**
     * The gain is TARGET_MEAN / mean, clamped between 1 and MAX_GAIN. A mean of 64 gives a gain of
     * 2, and a mean of 20 gives 6.4, capped to 4. A mean of 128 or more gives 1, so a bright frame
     * is never darkened.
     */
    private static final float MAX_GAIN = 4f;

    /**
     * Package-private: AppFlowTest reads it to get the preview size and to feed a frame. It is
     * null when opening failed and after onDestroy.
     */
    Camera camera;
    private ImageView imgPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after finish keeps the layout and the camera from being touched when the
        // permission is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, PermissionsActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_camera);
        imgPreview = findViewById(R.id.imgPreview);
        imgPreview.setOnClickListener(v -> startActivity(new Intent(this, ImageVideoSliderActivity.class)));
        findViewById(R.id.btnGallery).setOnClickListener(v -> {
            // The folder is read again before the gallery opens, so the gallery lists the latest
            // captures.
            FileManager_.getInstance().initPhotosPaths();
            startActivity(new Intent(this, GalleryActivity.class));
        });
        findViewById(R.id.btnCapture).setOnClickListener(v -> capture());
        try {
            // Camera.open() returns null when there is no back-facing camera. That null, or any
            // exception from here, leads to the toast below. The texture exists only so the
            // preview can run without a visible surface.
            camera = Camera.open();
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (camera != null) {
            camera.startPreview();
        } else {
            Toast.makeText(this, "No camera found", Toast.LENGTH_SHORT).show();
        }
    }

    private void capture() {
        if (camera == null) {
            return;
        }
        // The size is read now and captured by the callback. nightMode relies on the default NV21
        // layout of width*height*3/2 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // One-shot: each tap saves at most one frame.
        camera.setOneShotPreviewCallback((data, cam) -> {
            File file = save(nightMode(data, size.width, size.height));
            if (file != null) {
                FileManager_.getInstance().initPhotosPaths();
                Toast.makeText(this, "Saved " + file.getName(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Turns an NV21 frame into a bitmap, each colour scaled by one gain for the whole frame. */
    private Bitmap nightMode(byte[] nv21, int width, int height) {
        // Only the Y plane, the first width*height bytes, feeds the mean brightness.
        long sum = 0;
        for (int i = 0; i < width * height; i++) {
            sum += nv21[i] & 0xff;
        }
        // The floor of 1 avoids dividing by zero. An all-black frame gives 128/1, which is then
        // capped to 4.
        float mean = Math.max(1f, (float) sum / (width * height));
        float gain = Math.max(1f, Math.min(MAX_GAIN, TARGET_MEAN / mean));
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = nv21[row * width + col] & 0xff;
                // In NV21 the VU plane follows the Y plane, holding one interleaved V,U pair per
                // 2x2 block. Each chroma row therefore holds width bytes, and col & ~1 rounds down
                // to the even pair start. For example, with width 4 and height 2, pixel (0,3)
                // reads uv = 8 + 0 + 2 = 10.
                int uv = width * height + (row / 2) * width + (col & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // The gain is applied after the YUV to RGB conversion, and each channel is clamped
                // separately.
                int r = bright(y + 1.402f * v, gain);
                int g = bright(y - 0.344f * u - 0.714f * v, gain);
                int b = bright(y + 1.772f * u, gain);
                pixels[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int bright(float value, float gain) {
        // For example, 200 with gain 2 gives 400, clamped to 255. Negative results clamp to 0.
        return Math.max(0, Math.min(255, Math.round(value * gain)));
    }

    private File save(Bitmap bitmap) {
        File folder = new File(DataModel.status_folder);
        // The result of mkdirs is not checked. If the folder is still missing, opening the stream
        // fails, and that ends in the toast and null.
        folder.mkdirs();
        // The name carries the millisecond time, so two saves in the same millisecond would share
        // one file.
        File file = new File(folder, "Night_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the photo", Toast.LENGTH_SHORT).show();
            return null;
        }
        // The preview changes only after the file was written.
        imgPreview.setImageBitmap(bitmap);
        return file;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            // Nulling the field makes any later capture return at once.
            camera.release();
            camera = null;
        }
    }
}
