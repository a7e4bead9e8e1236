/*
 * Loads the image named by the EXTRA_OUTPUT Uri into a CropImageView, lets the user rotate it in
 * 90-degree steps, and on Done overwrites the same file with the cropped bitmap as a JPEG at
 * quality 100. A failed load or save is logged and the activity finishes without finishWithResult.
 * Cancel only finishes.
 */
package com.qualetra.app.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.beanpole.R;
import com.canhub.cropper.CropImageView;
import com.qualetra.app.BaseActivity;
import com.qualetra.app.utils.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image in the file that MediaStore.EXTRA_OUTPUT names and writes the crop back to it.
 * Done returns RESULT_OK with that file Uri as data.
 */
public class CropActivity extends BaseActivity {

    private CropImageView cropImageView;
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        cropImageView = findViewById(R.id.crop_iv_image);
        // The same Uri is read through the content resolver here and opened as a filesystem path
        // via getPath in saveCrop, so the crop lands in the source file only when this is a file
        // Uri.
        imageUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            cropImageView.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri));
        } catch (IOException e) {
            Logger.e("CropActivity", "load failed: " + e.getMessage());
            finish();
            // Returning here skips wiring the buttons, because the activity is already finishing.
            return;
        }

        findViewById(R.id.crop_tv_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.crop_tv_rotate).setOnClickListener(v -> cropImageView.rotateImage(90));
        findViewById(R.id.crop_tv_done).setOnClickListener(v -> saveCrop());
    }

    private void saveCrop() {
        Bitmap cropped = cropImageView.getCroppedImage();
        // try-with-resources closes the stream on both paths; a failure to open the path is an
        // IOException and takes the catch branch.
        try (FileOutputStream out = new FileOutputStream(imageUri.getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logger.e("CropActivity", "save failed: " + e.getMessage());
            finish();
            return;
        }
        // Reached only after the write succeeded; the caller gets back the same Uri it passed in.
        finishWithResult(new Intent().setData(imageUri));
    }
}
