/*
 * Lets the user edit one photo: onCreate loads the intent's Uri into a single PhotoEditor, and the
 * top bar, the tool row and the filter strip all act on that editor. Camera and gallery picks come
 * back through onActivityResult into setPhoto, which replaces the source bitmap and clears added
 * views. Crop copies a snapshot of the edited photo into a separate crop view, and applying the
 * crop makes the cropped bitmap the editor's new source. Save and share both first write a new
 * JPEG through saveEdited and act only in its success callback.
 */
package com.qualetra.app.photoediting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beanpole.R;
import com.qualetra.app.BaseActivity;
import com.qualetra.app.databinding.ActivityEditImageBinding;
import com.qualetra.app.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoFilter;

/**
 * Edits one photo (MediaStore.EXTRA_OUTPUT: a content:// or file Uri, or a bare path) with pen,
 * text, stickers, filters and crop. Save returns RESULT_OK with the saved file's bare path as the
 * only entry of the MediaStore.EXTRA_OUTPUT string list.
 */
public class EditImageActivity extends BaseActivity {

    private static final String TAG = "EditImageActivity";
    /**
     * Serves as both the camera permission request code and the capture request code. Each
     * callback checks it only within its own kind of result.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    /**
     * Longest side, in pixels, that loadBitmap allows a decoded photo; see the sampling loop
     * there.
     */
    private static final int MAX_IMAGE_SIZE = 2048;
    /**
     * Labels for the sticker dialog. The chosen string is added to the photo with addEmoji.
     */
    private static final String[] STICKERS = {"\u2764", "\u2B50", "\uD83D\uDE00", "\uD83D\uDC4D", "\uD83C\uDF81"};

    private ActivityEditImageBinding binding;
    private PhotoEditor photoEditor;
    /**
     * Shared by brush and text: a swatch tap sets both this field and the brush color, and new
     * text uses this value. It starts black, matching the brush color set in onCreate.
     */
    private int penColor = Color.BLACK;
    /**
     * Target file of the last capture, set in openCamera and read back in onActivityResult.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEditImageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The editor must exist before setPhoto and the listeners below, because they all call it.
        photoEditor = new PhotoEditor.Builder(this, binding.photoEditorView).build();
        photoEditor.setBrushColor(penColor);
        // A missing extra makes loadBitmap receive null. The resulting exception is caught there,
        // so it ends in the load-failed toast with an empty editor.
        setPhoto(getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        initFilterList();
        initTopBar();
        initTools();
    }

    private void initTopBar() {
        // Finishing without setResult returns RESULT_CANCELED to the caller.
        binding.btCancel.setOnClickListener(v -> finish());
        binding.imgUndo.setOnClickListener(v -> photoEditor.undo());
        binding.imgRedo.setOnClickListener(v -> photoEditor.redo());
        binding.imgCamera.setOnClickListener(v -> openCamera());
        binding.imgGallery.setOnClickListener(v -> {
            // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream, which
            // decode needs for content Uris.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_GALLERY);
        });
        binding.imgShare.setOnClickListener(v -> saveEdited(path -> {
            // The saved file is offered through the app's FileProvider with a read grant, so the
            // receiving app can open it.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.edit_share)));
        }));
        binding.imgSave.setOnClickListener(v -> saveEdited(path -> {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            finishWithResult(new Intent().putStringArrayListExtra(MediaStore.EXTRA_OUTPUT, paths));
        }));
    }

    private void initTools() {
        binding.editorLlPen.setOnClickListener(v -> {
            // The palette's visibility doubles as the pen state. Tapping while it is hidden shows
            // it and turns drawing on; tapping again hides it and turns drawing off.
            boolean on = binding.llColorPicker.getVisibility() != View.VISIBLE;
            binding.llColorPicker.setVisibility(on ? View.VISIBLE : View.GONE);
            photoEditor.setBrushDrawingMode(on);
        });
        setPenColor(binding.colorLlBlack, Color.BLACK);
        setPenColor(binding.colorLlWhite, Color.WHITE);
        setPenColor(binding.colorLlRed, Color.RED);
        setPenColor(binding.colorLlYellow, Color.YELLOW);
        setPenColor(binding.colorLlGreen, Color.GREEN);
        setPenColor(binding.colorLlBlue, Color.BLUE);
        // No Color constant exists for this swatch, so it is a literal ARGB int whose leading FF
        // makes it fully opaque.
        setPenColor(binding.colorLlPurple, 0xFF8E24AA);
        binding.colorIvUndo.setOnClickListener(v -> photoEditor.undo());

        binding.editorLlText.setOnClickListener(v -> {
            EditText input = new EditText(this);
            new AlertDialog.Builder(this)
                    .setView(input)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        // Empty input adds nothing. Other text is placed on the photo in the
                        // current penColor.
                        if (!TextUtils.isEmpty(input.getText())) {
                            photoEditor.addText(input.getText().toString(), penColor);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        });
        binding.editorLlSticker.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setItems(STICKERS, (dialog, which) -> photoEditor.addEmoji(STICKERS[which]))
                .show());

        binding.editorLlCrop.setOnClickListener(v -> {
            // Crop works on a snapshot. Pen mode and the palette are closed first, then
            // saveAsBitmap renders the photo with its edits and, in its callback, the crop view
            // takes the bitmap and replaces the editor on screen.
            photoEditor.setBrushDrawingMode(false);
            binding.llColorPicker.setVisibility(View.GONE);
            photoEditor.saveAsBitmap(bitmap -> {
                binding.cropImageView.setImageBitmap(bitmap);
                showCrop(true);
            });
        });
        // Free turns off the fixed aspect ratio, and each of the next three taps sets one. Rotate
        // turns the image 90 degrees per tap.
        binding.cropLlFree.setOnClickListener(v -> binding.cropImageView.setFixedAspectRatio(false));
        binding.cropLl11.setOnClickListener(v -> binding.cropImageView.setAspectRatio(1, 1));
        binding.cropLl34.setOnClickListener(v -> binding.cropImageView.setAspectRatio(3, 4));
        binding.cropLl43.setOnClickListener(v -> binding.cropImageView.setAspectRatio(4, 3));
        binding.cropLlRotate.setOnClickListener(v -> binding.cropImageView.rotateImage(90));
        binding.cropCancelBtn.setOnClickListener(v -> showCrop(false));
        binding.cropApplyBtn.setOnClickListener(v -> {
            Bitmap cropped = binding.cropImageView.getCroppedImage();
            // A null crop leaves the editor unchanged. Otherwise added views are cleared because
            // the snapshot already contains them; keeping them would draw each edit twice.
            if (cropped != null) {
                photoEditor.clearAllViews();
                binding.photoEditorView.getSource().setImageBitmap(cropped);
            }
            // The crop screen closes whether or not a crop was applied.
            showCrop(false);
        });
    }

    /**
     * Wires one swatch. The color is captured for each swatch, and a tap updates both penColor for
     * later text and the brush.
     */
    private void setPenColor(View swatch, int color) {
        swatch.setOnClickListener(v -> {
            penColor = color;
            photoEditor.setBrushColor(color);
        });
    }

    /**
     * Swaps the two screens: true shows the crop image and crop tools and hides the editor, tool
     * row, filter strip and llGnb; false reverses all six.
     */
    private void showCrop(boolean on) {
        int crop = on ? View.VISIBLE : View.GONE;
        int editor = on ? View.GONE : View.VISIBLE;
        binding.cropImageView.setVisibility(crop);
        binding.rlCropTools.setVisibility(crop);
        binding.photoEditorView.setVisibility(editor);
        binding.llEditorTools.setVisibility(editor);
        binding.rvFilterView.setVisibility(editor);
        binding.llGnb.setVisibility(editor);
    }

    private void initFilterList() {
        // One row per PhotoFilter constant, in declaration order, labelled with the enum name.
        PhotoFilter[] filters = PhotoFilter.values();
        binding.rvFilterView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.rvFilterView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView label = new TextView(parent.getContext());
                int padding = getResources().getDimensionPixelSize(R.dimen.edit_filter_padding);
                label.setPadding(padding, padding, padding, padding);
                // ViewHolder is abstract, so an empty anonymous subclass wraps the label.
                return new RecyclerView.ViewHolder(label) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                PhotoFilter filter = filters[position];
                ((TextView) holder.itemView).setText(filter.name());
                // The listener is set on every bind because recycled rows move to new positions. A
                // tap applies that row's filter.
                holder.itemView.setOnClickListener(v -> photoEditor.setFilterEffect(filter));
            }

            @Override
            public int getItemCount() {
                return filters.length;
            }
        });
    }

    /**
     * On failure the current photo and its edits stay. On success added views are cleared first,
     * so edits made on the old photo do not float over the new one.
     */
    private void setPhoto(Uri uri) {
        Bitmap bitmap = loadBitmap(uri);
        if (bitmap == null) {
            Toast.makeText(this, R.string.edit_load_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        photoEditor.clearAllViews();
        binding.photoEditorView.getSource().setImageBitmap(bitmap);
    }

    /** Decodes the image, scaled down by a power of two to at most MAX_IMAGE_SIZE a side. */
    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            decode(uri, options);
            options.inSampleSize = 1;
            // With integer division, a 5000x3000 image gives 5000 > 2048, then 2500 > 2048, then
            // 1250, so the sample size stops at 4 and the result is about 1250x750. A failed
            // bounds pass leaves outWidth at -1, so the loop does not run.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            // The second pass reopens the stream, because decode closes each stream after use, and
            // decodes the real pixels.
            options.inJustDecodeBounds = false;
            return decode(uri, options);
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "load failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * A Uri with no scheme is treated as a bare path and opened as a file. Any other scheme goes
     * through the ContentResolver, which handles content and file Uris. Try-with-resources closes
     * the stream after each pass.
     */
    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = uri.getScheme() == null
                ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Receives the path of the file saveEdited wrote.
     */
    private interface OnSaved {
        void onSaved(String path);
    }

    private void saveEdited(OnSaved onSaved) {
        // Brush mode is switched off before the file is written.
        photoEditor.setBrushDrawingMode(false);
        // Each save writes a new timestamped edit_ file. onSaved runs only on success; a failure
        // logs, shows a toast and keeps the activity open.
        photoEditor.saveAsFile(newImageFile("edit_").getPath(), new PhotoEditor.OnSaveListener() {
            @Override
            public void onSuccess(@NonNull String imagePath) {
                onSaved.onSaved(imagePath);
            }

            @Override
            public void onFailure(@NonNull Exception exception) {
                Logger.e(TAG, "save failed: " + exception.getMessage());
                Toast.makeText(EditImageActivity.this, R.string.edit_save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** A new file in the shared Pictures folder, where the app's FileProvider reaches. */
    private File newImageFile(String prefix) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // mkdirs creates Pictures if it is missing and does nothing if it already exists; its
        // result is ignored.
        dir.mkdirs();
        // The name is the prefix, the current time in milliseconds and .jpg, for example photo_
        // followed by the millis.
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private void openCamera() {
        // Without camera permission this call only asks for it. onRequestPermissionsResult calls
        // openCamera again once it is granted, and a denial does nothing more.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        cameraFile = newImageFile("photo_");
        // Passes the camera app a content Uri for the file with write permission, so the capture
        // lands directly in cameraFile.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before reading it.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick leaves the current photo and edits as they are.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The camera wrote into cameraFile, so the result intent is not read, and the file is
            // loaded through a file Uri.
            setPhoto(Uri.fromFile(cameraFile));
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            setPhoto(data.getData());
        }
    }
}
