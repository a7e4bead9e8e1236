package com.qualetra.app.imagesearch.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beanpole.R;
import com.qualetra.app.BaseActivity;
import com.qualetra.app.imagesearch.gallery.viewholder.GalleryItem;

import java.util.ArrayList;

/**
 * Shows the photos picked for a page (MediaStore.EXTRA_OUTPUT: a list of Uri strings) and lets the
 * user drop some. Done returns the kept ones under the same extra, as content:// strings or bare
 * file paths.
 */
public class PreviewSelectActivity extends BaseActivity {

    /**
     * Shared with the adapter, which removes from it; finishWithKept reads what is left.
     */
    private final ArrayList<GalleryItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_select);

        ArrayList<String> uris = getIntent().getStringArrayListExtra(MediaStore.EXTRA_OUTPUT);
        // A missing extra gives an empty grid, and Done then returns an empty list.
        if (uris != null) {
            for (String uri : uris) {
                // New items keep the default GalleryThumbnail type, so none of them is shown as a
                // camera cell.
                GalleryItem item = new GalleryItem();
                item.setPath(uri);
                items.add(item);
            }
        }

        RecyclerView rv = findViewById(R.id.preview_rv_photos);
        int columns = getResources().getInteger(R.integer.photo_list_preview_columns);
        rv.setLayoutManager(new GridLayoutManager(this, columns));
        rv.addItemDecoration(new GridSpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.photos_list_spacing), columns));
        rv.setAdapter(new GalleryPhotoAdapter(this, items, true));

        findViewById(R.id.preview_tv_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.preview_tv_done).setOnClickListener(v -> finishWithKept());
    }

    private void finishWithKept() {
        ArrayList<String> kept = new ArrayList<>();
        for (GalleryItem item : items) {
            String uri = item.getPath();
            kept.add(uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri);
        }
        finishWithResult(new Intent().putStringArrayListExtra(MediaStore.EXTRA_OUTPUT, kept));
    }
}
