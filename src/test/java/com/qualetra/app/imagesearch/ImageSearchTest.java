package com.qualetra.app.imagesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beanpole.R;
import com.qualetra.app.MainActivity;
import com.qualetra.app.TestServer;
import com.qualetra.app.imagesearch.gallery.ImageGalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import apiserver.ApiServer;

/**
 * Native graphics mode gives real bitmap pixels, so the PNGs written and decoded here hold the
 * drawn shapes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSearchTest {
    private ApiServer server;
    private File pictures;

    /** MediaStore's images table, as the device's media provider holds it. */
    public static class MediaRows extends ContentProvider {
        /**
         * Made fresh each time Robolectric creates the provider in setUp, so rows never carry over
         * between tests.
         */
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match MediaStore's _ID, DATA and DATE_ADDED, the only columns this
            // test writes.
            db.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The URI is ignored, so every images URI reaches the same table; projection,
            // selection and sort order go straight to SQLite, with no grouping.
            return db.query("images", p, s, a, null, null, o);
        }
        @Override public Uri insert(Uri u, ContentValues v) {
            // Appends the new row id to the URI; a failed insert would give -1.
            return ContentUris.withAppendedId(u, db.insert("images", null, v));
        }
        @Override public String getType(Uri u) { return null; }
        /**
         * Rows are never deleted or changed here, and both calls report zero rows.
         */
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        server = TestServer.get();
        // "media" is the authority of MediaStore's content URIs, so the app's MediaStore queries
        // land in MediaRows.
        Robolectric.setupContentProvider(MediaRows.class, "media");
        // Photos are real files, so the gallery and the detect screen can decode them from their
        // paths.
        pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
    }

    private static File image(File file, boolean withItem) throws Exception {
        file.getParentFile().mkdirs();
        // A 60×80 white picture. With an item, the default Paint (solid black fill) draws a 30×40
        // rectangle from (10, 20) to (40, 60).
        Bitmap b = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        if (withItem) new Canvas(b).drawRect(10, 20, 40, 60, new Paint());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the drawn pixels reach the decoder unchanged; the quality of 100
            // has no effect on PNG.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void insert(File file, long dateAdded) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, file.getPath());
        v.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        // Goes through the resolver to the MediaRows table under MediaStore's external images URI.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        // 1 << 30 is View.MeasureSpec.EXACTLY, so this measures at exactly 1080×1920; the layout
        // then creates the child rows that getChildAt and performClick need.
        rv.measure(1080 | (1 << 30), 1920 | (1 << 30));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private void assertResultPage(ImageSearchDetectActivity screen) {
        // Waits until the detect screen has loaded some URL; the assert fails if TestServer.await
        // gives up first.
        assertTrue(TestServer.await(() -> shadowOf(screen.webView).getLastLoadedUrl() != null));
        String url = shadowOf(screen.webView).getLastLoadedUrl();
        // The image id is 16 lowercase hex digits. Read as x_y_width_height, the top and bottom
        // boxes are the two 30×20 halves of the rectangle that image() draws. The URL doubles as
        // the failure message.
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(server.getUrl() + "/public/search/imgsearch/view?imgId=")
                + "[0-9a-f]{16}&roi=10_20_30_20_1\\|10_40_30_20_2&neck=17_20_15_4&top=10_20_30_20&bottom=10_40_30_20"));
    }

    @Test
    public void pageOpensGalleryWhosePickedPhotoIsDetectedAndItsResultPageLoaded() throws Exception {
        File item = image(new File(pictures, "item.png"), true);
        // A second photo outside Pictures, with no item, so a Camera folder appears.
        File other = image(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/other.png"), false);
        // date_added 200 makes the item the newer of the two photos.
        insert(item, 200);
        insert(other, 100);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView, "app://imagesearch");
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ImageGalleryActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(1010, open.requestCode);

        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, open.intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.gallery_rv_thumbnail);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Three cells for the two photos in the all-folders view.
        assertEquals(3, grid.getAdapter().getItemCount());

        // The folder button opens a popup window, whose list is laid out by hand so its rows
        // exist.
        gallery.findViewById(R.id.gallery_ll_folder).performClick();
        RecyclerView folders = laidOut(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gallery_rv_folder));
        assertEquals(3, folders.getChildCount());
        // The all-folders entry comes first, then folders named after the photos' parent
        // directories.
        String[] names = {gallery.getString(R.string.image_search_allfolder), "Pictures", "Camera"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) folders.getChildAt(i).findViewById(R.id.gallery_folder_tv_name)).getText().toString());
        }
        // Picking Pictures renames the header and shrinks the grid to two cells.
        folders.getChildAt(1).performClick();
        assertEquals("Pictures", ((TextView) gallery.findViewById(R.id.gallery_tv_foldername)).getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());

        // Clicking cell 1 closes the gallery and starts the detect screen for the picked photo.
        laidOut(grid).getChildAt(1).performClick();
        assertTrue(gallery.isFinishing());
        Intent detect = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ImageSearchDetectActivity.class.getName(), detect.getComponent().getClassName());

        assertResultPage(Robolectric.buildActivity(ImageSearchDetectActivity.class, detect).setup().get());
        // The picked photo is left in place after detection.
        assertTrue(item.exists());
    }

    private ImageSearchDetectActivity share(File file) {
        return share(Uri.fromFile(file));
    }

    private ImageSearchDetectActivity share(Uri uri) {
        // A share from another app: ACTION_SEND with the photo as EXTRA_STREAM.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri);
        return Robolectric.buildActivity(ImageSearchDetectActivity.class, send).setup().get();
    }

    private static void failDialogCloses(Activity screen) {
        // Waits for a dialog to show; the failure can come after setup returns, from work still
        // running.
        assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.image_search_detect_fail),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing OK must finish the screen once the looper has run the click's work.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sharedPhotoWithoutItemsOrFailingUploadShowsFailDialogAndOwnFileIsRefused() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        // The manifest routes a shared JPEG to the detect screen.
        assertEquals(ImageSearchDetectActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(send, 0).activityInfo.name);

        // A blank white picture has no items to detect.
        failDialogCloses(share(image(new File(pictures, "plain.png"), false)));
        File text = new File(pictures, "note.png");
        // Text bytes under a .png name cannot be decoded as a picture.
        Files.write(text.toPath(), "not a picture".getBytes());
        failDialogCloses(share(text));

        // Port 1 on localhost refuses the upload. The host is restored right after setup, so the
        // screen must read it during setup for the failure to show.
        System.setProperty("beanpole.host", "http://127.0.0.1:1");
        ImageSearchDetectActivity offline = share(image(new File(pictures, "item.png"), true));
        System.setProperty("beanpole.host", server.getUrl());
        failDialogCloses(offline);
        // The loading spinner is hidden once the failure shows.
        assertEquals(android.view.View.GONE, offline.findViewById(R.id.search_iv_loading).getVisibility());

        int asked = server.getRequests().size();
        // A photo inside the app's own files directory.
        File own = image(new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.png"), true);
        // Sharing this file finishes the screen at once.
        assertTrue(share(own).isFinishing());
        // A condition that never holds makes await wait out its timeout, which gives any stray
        // upload time to reach the server.
        TestServer.await(() -> false);
        // No request was made for the refused file.
        assertEquals(asked, server.getRequests().size());
    }

    @Test
    public void photoSharedByAnotherAppWithoutFilePathIsUploadedAndItsResultPageLoaded() throws Exception {
        // A content URI with no file path behind it, the kind another app's provider hands out.
        Uri shared = Uri.parse("content://com.example.photos/shared/1");
        byte[] png = Files.readAllBytes(image(new File(pictures, "item.png"), true).toPath());
        // The resolver returns these PNG bytes when the screen opens the URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(shared, new ByteArrayInputStream(png));
        int asked = server.getRequests().size();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, shared);
        // Left and back while the upload is still on its way: one upload.
        ImageSearchDetectActivity screen = Robolectric.buildActivity(ImageSearchDetectActivity.class, send)
                .create().start().resume().pause().resume().visible().get();
        assertResultPage(screen);
        // Leaves time for a second, late upload to arrive before counting.
        Thread.sleep(300);
        // Only detect requests made since this test began are counted, so exactly one upload may
        // come from the pause and resume.
        assertEquals(1, server.getRequests().subList(asked, server.getRequests().size()).stream()
                .filter(r -> r.contains("/api/imagesearch/detect")).count());
    }
}
