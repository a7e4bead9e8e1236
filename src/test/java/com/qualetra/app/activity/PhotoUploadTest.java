/*
 * Robolectric tests for the picture upload flows of the main web screen. Page links and the
 * WebView file chooser start camera, gallery and multi-picker screens. Their results then pass
 * through the app's real crop, preview and edit screens before the images reach the page as
 * JavaScript calls. Each test builds a fresh MainActivity over new storage folders, feeds it
 * results through receiveResult, and drains the main looper to collect the scripts sent to the
 * page. The permission tests deny what is asked and expect a dialog that opens the app's settings
 * page.
 */
package com.qualetra.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.beanpole.R;
import com.qualetra.app.MainActivity;
import com.qualetra.app.TestServer;
import com.qualetra.app.crop.CropActivity;
import com.qualetra.app.imagesearch.ImageSearchTest.MediaRows;
import com.qualetra.app.imagesearch.gallery.PreviewSelectActivity;
import com.qualetra.app.photoediting.EditImageActivity;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PhotoUploadTest {
    private MainActivity main;
    /**
     * Folder under external storage where the tests write their source JPEGs.
     */
    private File pictures;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // FileProvider keeps the storage roots of the first test that used it; each test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Grants camera and READ_MEDIA_IMAGES; the permission test skips this at first so the screen
     * has to ask.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Writes a 400 by 300 solid-colour JPEG at quality 90 and returns the same file; the crop
     * check needs a source larger than the crop output.
     */
    private static File picture(File file) throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 40, 40));
        try (OutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Passes the link straight to the screen's WebViewClient, as if the page had navigated to it.
     */
    private void page(String url) {
        shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView, url);
    }

    /**
     * Clicks the item at that position in the latest list dialog, then idles the looper so the
     * click's work runs. In these flows 0 leads to the camera and 1 to the gallery or picker.
     */
    private void choose(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next started-for-result screen must exist; a request code of 0 skips the code check for
     * pickers whose code is not pinned.
     */
    private IntentForResult started(int requestCode) {
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(next);
        if (requestCode != 0) assertEquals(requestCode, next.requestCode);
        return next;
    }

    /** Scripts the page is given from now on, in order. */
    private List<String> scripts() {
        List<String> out = new ArrayList<>();
        // Starts from the last script already seen so that an earlier one is not counted again.
        String last = shadowOf(main.webView).getLastEvaluatedJavascript();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The shadow keeps only the last evaluated script, so queued main-thread tasks are run one
        // at a time and each new script is recorded. Two identical scripts in a row therefore
        // count once.
        while (!looper.isIdle()) {
            looper.runOneTask();
            String js = shadowOf(main.webView).getLastEvaluatedJavascript();
            if (js != null && !js.equals(last)) out.add(last = js);
        }
        return out;
    }

    private void answer(IntentForResult asked, int resultCode, Intent data) {
        shadowOf(main).receiveResult(asked.intent, resultCode, data);
    }

    /** Runs the real crop screen on what the page's screen asked for, confirms it and hands back its answer. */
    private File crop(IntentForResult asked) {
        assertEquals(CropActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The crop screen writes to the EXTRA_OUTPUT path, and the size of the file already there
        // is read before cropping.
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        BitmapFactory.Options before = bounds(output.getPath());
        CropActivity screen = Robolectric.buildActivity(CropActivity.class, asked.intent).setup().get();
        screen.findViewById(R.id.crop_tv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(output, shadowOf(screen).getResultIntent().getData());
        BitmapFactory.Options after = bounds(output.getPath());
        // Confirming the default crop must shrink both sides, which shows the file was rewritten.
        assertTrue(after.outWidth < before.outWidth && after.outHeight < before.outHeight);
        answer(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The file is returned so the caller can match the page's script against it.
        return new File(output.getPath());
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and builds no
     * bitmap.
     */
    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o;
    }

    /**
     * The script must read OnAppImagePicked('input', '<base64>', 'name', 'image/jpeg'); the middle
     * part is decoded and must be a JPEG as wide as the file.
     */
    private static void assertPicked(String script, String input, File file) {
        String prefix = "OnAppImagePicked('" + input + "', '";
        String suffix = "', '" + file.getName() + "', 'image/jpeg')";
        assertTrue(script, script.startsWith(prefix) && script.endsWith(suffix));
        byte[] jpeg = Base64.decode(script.substring(prefix.length(), script.length() - suffix.length()), Base64.NO_WRAP);
        assertEquals(bounds(file.getPath()).outWidth, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void cameraOrGalleryPhotoIsCroppedAndSentToPage() throws Exception {
        grant();
        // The fileupload link with choice 0 starts the camera as request 1001 with IMAGE_CAPTURE.
        page("app://fileupload?inputName=photo");
        choose(0);
        IntentForResult camera = started(1001);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera returns no data, so the picture is written to the screen's tempFile before
        // RESULT_OK is delivered.
        picture(main.tempFile);
        answer(camera, Activity.RESULT_OK, null);
        // The photo then goes to crop as request 1003, and exactly one script reaches the page.
        File cropped = crop(started(1003));
        List<String> sent = scripts();
        assertEquals(1, sent.size());
        assertPicked(sent.get(0), "photo", cropped);

        // Registers MediaRows for the media authority so the content Uri inserted below carries
        // the file path in its DATA column.
        Robolectric.setupContentProvider(MediaRows.class, "media");
        // The legacy chooser link with choice 1 starts GET_CONTENT as request 1002, and its
        // content Uri result is cropped the same way.
        page("app://filechooser_kitkat?inputName=legacy");
        choose(1);
        IntentForResult gallery = started(1002);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, picture(new File(pictures, "picked.jpg")).getPath());
        Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        answer(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        cropped = crop(started(1003));
        assertPicked(scripts().get(0), "legacy", cropped);
    }

    /**
     * Each script must be OnAppMultiImagePicked(json) with the input name, the total, seq numbered
     * 1, 2 and so on in order, and base64 JPEG data. 22 is the length of the opening text
     * including its bracket.
     */
    private List<JSONObject> multiPicked(String input, int total) throws Exception {
        List<JSONObject> got = new ArrayList<>();
        for (String js : scripts()) {
            assertTrue(js, js.startsWith("OnAppMultiImagePicked(") && js.endsWith(")"));
            JSONObject o = new JSONObject(js.substring(22, js.length() - 1));
            assertEquals(input, o.getString("inputName"));
            assertEquals(total, o.getInt("total"));
            assertEquals(got.size() + 1, o.getInt("seq"));
            byte[] jpeg = Base64.decode(o.getString("data"), Base64.NO_WRAP);
            assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
            got.add(o);
        }
        assertEquals(total, got.size());
        return got;
    }

    @Test
    public void multiSelectGoesThroughPreviewOrEditAndEachImageReachesPage() throws Exception {
        grant();
        // fileCount=3 becomes the picker's maximum; the picker's request code is not checked.
        page("app://multiupload?inputName=files&fileCount=3");
        choose(1);
        IntentForResult picker = started(0);
        assertEquals(3, picker.intent.getIntExtra("android.provider.extra.PICK_IMAGES_MAX", 0));
        File a = picture(new File(pictures, "a.jpg")), b = picture(new File(pictures, "b.jpg")), c = picture(new File(pictures, "c.jpg"));
        Intent chosen = new Intent();
        // Three file Uris come back as ClipData, and several picks open the preview screen as
        // request 1052.
        chosen.setClipData(ClipData.newRawUri("", Uri.fromFile(a)));
        chosen.getClipData().addItem(new ClipData.Item(Uri.fromFile(b)));
        chosen.getClipData().addItem(new ClipData.Item(Uri.fromFile(c)));
        answer(picker, Activity.RESULT_OK, chosen);

        IntentForResult preview = started(1052);
        PreviewSelectActivity kept = Robolectric.buildActivity(PreviewSelectActivity.class, preview.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = kept.findViewById(R.id.preview_rv_photos);
        assertEquals(3, tiles.getChildCount());
        // Removing the middle tile leaves a and c, which are returned as paths under EXTRA_OUTPUT
        // in that order.
        tiles.getChildAt(1).findViewById(R.id.gallery_photo_iv_remove).performClick();
        kept.findViewById(R.id.preview_tv_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(kept).getResultCode());
        Intent keptResult = shadowOf(kept).getResultIntent();
        assertEquals(Arrays.asList(a.getPath(), c.getPath()), keptResult.getStringArrayListExtra(MediaStore.EXTRA_OUTPUT));
        answer(preview, Activity.RESULT_OK, keptResult);
        // Each kept image reaches the page, and its imageType holds the file name.
        List<JSONObject> sent = multiPicked("files", 2);
        assertEquals("a.jpg", sent.get(0).getString("imageType"));
        assertEquals("c.jpg", sent.get(1).getString("imageType"));

        page("app://multiupload?inputName=one&fileCount=3");
        choose(1);
        // A single pick returned as plain data rather than ClipData goes to the editor as request
        // 1051 instead.
        answer(started(0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(b)));
        IntentForResult edit = started(1051);
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit.intent).setup().get();
        assertNotNull(((PhotoEditorView) editor.findViewById(R.id.photoEditorView)).getSource().getDrawable());
        editor.findViewById(R.id.imgSave).performClick();
        // The result intent is not set as soon as the click returns, so the test polls for it.
        assertTrue(TestServer.await(() -> shadowOf(editor).getResultIntent() != null));
        ArrayList<String> saved = shadowOf(editor).getResultIntent().getStringArrayListExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(1, saved.size());
        assertNotNull(BitmapFactory.decodeFile(saved.get(0)));
        answer(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The page gets one script whose imageType is the saved file's name.
        assertEquals(new File(saved.get(0)).getName(), multiPicked("one", 1).get(0).getString("imageType"));
    }

    /**
     * Calls the screen's onShowFileChooser with an image-only params object of the given mode and
     * appends each callback value to got. The return value says whether the screen took the
     * request.
     */
    private boolean chooseFile(List<Uri[]> got, int mode) {
        return shadowOf(main.webView).getWebChromeClient().onShowFileChooser(main.webView, got::add, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return mode; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
    }

    @Test
    public void fileChooserCallbackGetsPickedUrisOrNullOnCancel() {
        grant();
        List<Uri[]> got = new ArrayList<>();
        Uri a = Uri.parse("content://media/external/images/media/7"), b = Uri.parse("content://media/external/images/media/8");
        // A single pick returns a one-element array built from the result data.
        assertTrue(chooseFile(got, WebChromeClient.FileChooserParams.MODE_OPEN));
        IntentForResult chooser = started(2301);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        answer(chooser, Activity.RESULT_OK, new Intent().setData(a));

        // Multiple mode sets ALLOW_MULTIPLE on the inner intent, and a ClipData result becomes an
        // array in clip order.
        chooseFile(got, WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
        chooser = started(2301);
        assertTrue(((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent two = new Intent();
        two.setClipData(ClipData.newRawUri("", a));
        two.getClipData().addItem(new ClipData.Item(b));
        answer(chooser, Activity.RESULT_OK, two);

        // A cancelled chooser must still call back, with null.
        chooseFile(got, WebChromeClient.FileChooserParams.MODE_OPEN);
        answer(started(2301), Activity.RESULT_CANCELED, null);

        // Once a camera app resolves IMAGE_CAPTURE, the chooser offers a capture intent with an
        // EXTRA_OUTPUT target. An OK result with no data then yields the tempFile Uri.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        chooseFile(got, WebChromeClient.FileChooserParams.MODE_OPEN);
        chooser = started(2301);
        Intent shot = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        assertNotNull(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        answer(chooser, Activity.RESULT_OK, null);

        // The four callbacks arrive in order: single pick, two picks, cancel, camera.
        assertEquals(4, got.size());
        assertArrayEquals(new Uri[]{a}, got.get(0));
        assertArrayEquals(new Uri[]{a, b}, got.get(1));
        assertNull(got.get(2));
        assertArrayEquals(new Uri[]{Uri.fromFile(main.tempFile)}, got.get(3));
    }

    /**
     * The last permission request must carry this request code.
     */
    private String[] asked(int requestCode) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        return request.requestedPermissions;
    }

    /**
     * Denies every permission asked for, then expects an alert with the given message whose
     * positive button opens this package's app details settings.
     */
    private void refusedOffersSettings(int requestCode, int message) {
        String[] perms = asked(requestCode);
        int[] results = new int[perms.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(requestCode, perms, results);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(message), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.beanpole", settings.getDataString());
    }

    @Test
    public void missingPermissionsAreAskedAndRefusalOffersSettings() {
        List<Uri[]> got = new ArrayList<>();
        chooseFile(got, WebChromeClient.FileChooserParams.MODE_OPEN);
        // Without grants, the chooser asks for both CAMERA and READ_MEDIA_IMAGES under request
        // code 4000.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES), Arrays.asList(asked(4000)));
        refusedOffersSettings(4000, R.string.alert_permission_camera_storage);

        page("app://fileupload?inputName=photo");
        choose(0);
        // The camera choice from a page link asks under 5000; by now the refused chooser has
        // called back once, with null.
        refusedOffersSettings(5000, R.string.alert_permission_camera_storage);
        assertEquals(1, got.size());
        assertNull(got.get(0));

        page("app://fileupload?inputName=photo");
        choose(1);
        // The gallery choice needs storage only, so it asks under 6000 with its own message.
        refusedOffersSettings(6000, R.string.alert_permission_storage);

        page("app://multiupload?inputName=files&fileCount=2");
        choose(1);
        String[] perms = asked(6000);
        grant();
        // Granting the 6000 request from the multi-upload link resumes it and starts the system
        // PICK_IMAGES picker.
        main.onRequestPermissionsResult(6000, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("android.provider.action.PICK_IMAGES", started(0).intent.getAction());
    }
}
