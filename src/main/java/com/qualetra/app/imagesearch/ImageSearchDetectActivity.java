/*
 * Takes an image handed in by intent, either the app's own saved image or one shared from another
 * app, shows it dimmed behind a loading animation, and uploads it for region detection. onCreate
 * reads the extras and builds the views, then onResume starts the upload and the local preview
 * once. A successful reply is parsed into a DetectImage, and its regions become query parameters
 * of a search page loaded into the WebView. Any rejected reply or network error shows a dialog
 * that closes the activity. Hiding the preview and loading overlay is done in onPageLoadComplete.
 */
package com.qualetra.app.imagesearch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beanpole.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qualetra.app.ServerConfig;
import com.qualetra.app.activity.DetailActivity;
import com.qualetra.app.model.imagesearch.DetectImage;
import com.qualetra.app.model.imagesearch.DetectRect;
import com.qualetra.app.model.imagesearch.ImageSearchRequest;
import com.qualetra.app.model.imagesearch.Result;
import com.qualetra.app.utils.ApiClient;
import com.qualetra.app.utils.AppUtils;
import com.qualetra.app.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;


import org.json.JSONObject;

/**
 * Relies on DetailActivity for the layout id, URL building, dialogs and the page-load callback
 * that hides the overlay.
 */
public class ImageSearchDetectActivity extends DetailActivity {

    public WebView webView;

    private Uri imageUri;
    private boolean imageFromShare = false;
    private ImageView detectImageView;
    private RelativeLayout searchContainer;
    private ImageButton closeButton;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private ImageView loadingImage;
    private ImageView loadingBackImage;
    private TextView loadingText;
    private Drawable loadingBackground;

    /**
     * Pixel size of the saved bitmap, read from the intent, used to scale detected region
     * coordinates to the on-screen view; 0 when the extra is absent.
     */
    private int savedBitmapWidth=0;
    private int savedBitmapHeight=0;

    /**
     * Regions from the last successful detect reply; set just before buildSearchUrl reads them.
     */
    private ArrayList<DetectRect> detectRects;
    /**
     * Parsed detect reply; non-null also tells onResume that detection has already run.
     */
    private DetectImage detectImage;
    /**
     * Set before the upload starts, so an onResume that arrives before the reply does not upload a
     * second time.
     */
    private boolean detectRequested;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_image_search_detect;
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
        topLayout = (RelativeLayout) findViewById(R.id.search_rl_top);
        bottomLayout = (RelativeLayout) findViewById(R.id.search_rl_bottom);
        detectImageView = (ImageView) findViewById(R.id.search_iv_detect);
        searchContainer = (RelativeLayout) findViewById(R.id.search_rl_container);
        closeButton = (ImageButton) findViewById(R.id.search_ib_close);
        loadingImage = (ImageView) findViewById(R.id.search_iv_loading);
        loadingBackImage = (ImageView) findViewById(R.id.search_iv_loading_back);
        loadingText = (TextView) findViewById(R.id.search_tv_loading_text);

        // Shows the loading overlay as soon as the views are bound, before the upload begins in
        // onResume.
        onDetectedJson();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("++ onClick() search_bt_confirm");

                finish();
            }
        });

    }

    private void loadWebUrl(String url) {
        // Looks the WebView up again instead of relying on the field, then loads the URL after
        // passing it through buildLoadUrl.
        webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(buildLoadUrl(url));
    }

    /**
     * Must run before initView and onResume, because both the upload and the preview read
     * imageUri.
     */
    private void readIntentExtras() {
        // The app's own capture flow puts the image in EXTRA_OUTPUT; this path leaves
        // imageFromShare false, so the file is deleted after a successful upload.
        imageUri = getIntent().getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
        savedBitmapWidth = getIntent().getIntExtra("savedBitmapWidth", 0);
        savedBitmapHeight = getIntent().getIntExtra("savedBitmapHeight", 0);
        Logger.d(">> ############### savedBitmapWidth = " + savedBitmapWidth);
        Logger.d(">> ############### savedBitmapHeight = " + savedBitmapHeight);
        // No EXTRA_OUTPUT means the image came through a share intent, so it is taken from
        // EXTRA_STREAM and flagged as shared. A shared file is checked against the app data folder
        // and is never deleted.
        if (imageUri == null) {
            Intent extraIntent = getIntent();
            imageUri = (Uri) extraIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            imageFromShare = true;
            savedBitmapWidth = extraIntent.getIntExtra("savedBitmapWidth", 0);
            savedBitmapHeight = extraIntent.getIntExtra("savedBitmapHeight", 0);
            Logger.d(">> ############### extra_stream uri = " + imageUri);
        }
    }

    @Override
    protected void onDetectedJson() {
        // Starts the loading animation only when the background is Animatable, then shows the
        // overlay. Called from initView.
        loadingImage.setBackgroundResource(R.drawable.ssf_loading);
        // Kept in a field so onPageLoadComplete can stop the same drawable later.
        loadingBackground = loadingImage.getBackground();
        if (loadingBackground != null) {
            if (loadingBackground instanceof Animatable) {
                ((Animatable) loadingBackground).start();
            }
        }
        loadingImage.setVisibility(View.VISIBLE);
        loadingBackImage.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPageLoadComplete() {
        // Without a captured background there is nothing to stop, and the drawable is left as is.
        if (loadingBackground != null) {
            if (loadingBackground instanceof Animatable) {
                ((Animatable) loadingBackground).stop();
            }
            // Replaces the animation drawable with a transparent one so the finished frame stays
            // hidden.
            loadingImage.setBackgroundResource(R.drawable.trans_background);
        }

        // Hides every preview and overlay view, leaving the WebView showing the loaded search
        // page.
        detectImageView.setVisibility(View.GONE);
        searchContainer.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
        loadingBackImage.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resumes the image loader in case an earlier screen paused it; the preview in onResume
        // would not load while it is paused.
        ImageLoader.getInstance().resume();

        readIntentExtras();
        initView();
        initWebViewAndListeners();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the exit transition animation when this screen leaves the foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once the upload has started, coming back to this activity neither uploads again nor
        // reloads the preview.
        if (detectImage != null || detectRequested) {
            return;
        }
        detectRequested = true;

        // Clears both caches so the preview is decoded fresh from the file; the options below also
        // keep this image out of the caches.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();

        // The upload runs before the preview is queued; the preview still reads imageUri, so it
        // loads even if the callback later deletes the file.
        requestImageDetect();

        Logger.d("QUALETRA", ">> uri = " + imageUri.toString());
        String uriRealPath = AppUtils.getUriRealPath(this, imageUri);
        Logger.d("QUALETRA", ">> uri realPath = " + uriRealPath.toString());

        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

        detectImageView.setAdjustViewBounds(true);
        // Shown at 70% opacity as a dimmed backdrop while detection runs.
        detectImageView.setAlpha(0.7f);

        ImageLoader.getInstance().displayImage("file://" + uriRealPath, detectImageView,
            displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    Logger.d("QUALETRA", ">> onLoadingFailed = failReason " + failReason.toString());
                }

                @Override
                public void onLoadingStarted(String s, View view) {
                    Logger.d("QUALETRA", ">> onLoadingStarted = s " + s);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Logger.d("QUALETRA", ">> onLoadingComplete = s " + s);
                    ImageView receivedImage = (ImageView) view;
                    // Switches to CENTER_CROP only once the bitmap is in place, so the view fills
                    // its bounds.
                    receivedImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    Logger.d("QUALETRA", ">> onLoadingCancelled = s " + s);
                }
            });
    }

    private void requestImageDetect() {

        // Resolved once and captured by the callback, so the same path is used for the upload and
        // for the later delete.
        final String imagePath = AppUtils.getUriRealPath(this, imageUri);
        // A shared URI that resolves into this app's own data folder is refused, and the activity
        // closes without uploading.
        if (imageFromShare && isInsideAppDataDir(imagePath)) {
            Logger.d("QUALETRA", ">> shared uri points into app data : " + imagePath);
            finish();
            return;
        }
        AppUtils.requestImageDetecting(this, new File(imagePath), new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(Context context, int id, String text) {
                Logger.d("QUALETRA", "++ onSuccess : " + text);
                Gson gson = new Gson();
                // Parses the whole reply text; when Gson returns null, no dialog is shown and the
                // screen keeps its loading state.
                detectImage = gson.fromJson(text, DetectImage.class);
                if (detectImage != null) {
                    Logger.d("QUALETRA", ">> if(detectImage != null ) {");

                    // Only result code "0000" counts as success, compared without case; any other
                    // code, a missing result or zero regions leads to the fail dialog.
                    if (detectImage.getResultCd().equalsIgnoreCase("0000")) {
                        Logger.d("QUALETRA", ">> DetectImage.DETECT_IMAGE_CODE_SUCCESS");
                        if (detectImage.getResult() != null) {
                            Result imageResult = detectImage.getResult();
                            if (imageResult.getNumofroi() > 0) {
                                detectRects = imageResult.getRoi();
                                buildSearchUrl();

                                Logger.d("QUALETRA", "####################### end network ");
                            } else {
                                showDetectFailDialog();
                            }

                        } else {
                            showDetectFailDialog();
                        }
                    } else {
                        showDetectFailDialog();
                    }
                }

                // Runs after the reply is handled, whatever the outcome, and only on this success
                // path; an onError leaves the file in place. Shared files are never deleted.
                if (!imageFromShare) {
                    deleteImageFile(imagePath);
                }
            }

            @Override
            public void onSuccessJson(Context context, int id, JSONObject jsonObject) {
                Logger.d("QUALETRA", "++ onSuccessJson : " + jsonObject);
            }

            @Override
            public void onError(Context context, int id, String text) {
                Logger.d("QUALETRA", "++ onError : " + text);
                // Hides the overlay first so the dialog is not shown over the loading animation.
                onPageLoadComplete();
                showDetectFailDialog();
            }

            private void showDetectFailDialog() {
                final String failMsg = getString(R.string.image_search_detect_fail);
                final String defaultButtonText = getString(R.string.confirm);
                // Skips the dialog if the activity is already closing, as it cannot be shown then.
                if (!isFinishing()) {
                    showDialog(getString(R.string.alert_title), failMsg, defaultButtonText, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any dialog button closes the activity; there is no retry.
                            finish();
                        }
                    });
                }
            }
        });
    }

    private boolean isInsideAppDataDir(String path) {
        try {
            // Both paths are made canonical, which resolves "..", links and relative parts, before
            // they are compared.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            // Matches the folder itself or anything below it. The separator stops a sibling folder
            // such as dataDir plus "2" from passing the prefix test.
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as inside the app folder, so
            // requestImageDetect closes the activity.
            return true;
        }
    }

    /**
     * Places one toggle button at the centre of each detected region over the displayed image.
     */
    private void drawRoiButtons(ArrayList<DetectRect> listDetectRect) {
        Logger.d("QUALETRA", "++ drawRect() alRoi.size() = " + listDetectRect.size());
        for (int i = 0; i < listDetectRect.size(); i++) {
            DetectRect rect = listDetectRect.get(i);
            ImageButton toggleButton = new ImageButton(this);
            toggleButton.setBackgroundResource(R.drawable.trans_background);
            toggleButton.setImageResource(R.drawable.selector_btn_image_search_roi);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            int imageWidth = detectImageView.getWidth();
            // Scales source pixels to view pixels by width. For example, a 1080 px view over a 720
            // px bitmap gives a ratio of 1.5.
            float ratio = (float) imageWidth / savedBitmapWidth;
            int tempRectWidth = (int) (rect.getWidth() * ratio);
            Logger.d("QUALETRA", ">> imageWidth = " + imageWidth);
            Logger.d("QUALETRA", ">> savedBitmapWidth = " + savedBitmapWidth);
            Logger.d("QUALETRA", ">> ratio = " + ratio);
            Logger.d("QUALETRA", ">> tempRectWidth = " + tempRectWidth);

            int scaledBitmapHeight = (int) (savedBitmapHeight * ratio);
            // vertical offset of the scaled bitmap centred inside the image view
            int verticalOffset = (detectImageView.getHeight() - scaledBitmapHeight) / 2;

            // Region centre in view pixels. For x=100 and width=200, this gives 100*1.5 + 300/2 =
            // 300; for y=200 and height=100, the centre plus the offset is 300 + 75 + 80 = 455.
            int x = (int) (rect.getX() * ratio + (rect.getWidth() * ratio) / 2);
            int y = (int) (rect.getY() * ratio + (rect.getHeight() * ratio) / 2) + verticalOffset;
            int buttonSize = AppUtils.pixelFromDip(28, this);
            // Shifts the button up and left by 28 dp from the region centre.
            params.setMargins(x - buttonSize, y - buttonSize, 0, 0);

            // The list index becomes the view id, so a click can be traced back to its region.
            toggleButton.setId(i);
            // Inserted at child index 0, then raised so it draws above the other children.
            searchContainer.addView(toggleButton, 0, params);
            toggleButton.bringToFront();
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d("QUALETRA", "++ onClick() id = " + v.getId());
                    // Deselects every ImageButton in the container before selecting the clicked
                    // one, so at most one region is selected at a time.
                    clearSelection();
                    v.setSelected(true);

                }

                private void clearSelection() {
                    if (searchContainer != null) {
                        if (searchContainer.getChildCount() > 0) {
                            for (int i = 0; i < searchContainer.getChildCount(); i++) {
                                View button = searchContainer.getChildAt(i);
                                if (button instanceof ImageButton) {
                                    button.setSelected(false);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public void scanMediaStorage(String filename) {
        Logger.e("-->", " >= 14");
        // Scans the deleted file, so the media index drops it; the callback only logs.
        MediaScannerConnection.scanFile(this,
            new String[]{ filename },
            null,
            new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Logger.e("ExternalStorage", "Scanned " + path + ":");
                    Logger.e("ExternalStorage", "-> uri=" + uri);
                }
        });
    }

    public void deleteImageFile(String filename) {
        try {

            File file = new File(filename);
            // A missing file is silently ignored; the media scan is requested only after a
            // successful delete.
            if (file.exists()) {
                if (file.delete()) {
                    Logger.e("-->", "file Deleted :" + filename);
                    scanMediaStorage(filename);
                } else {
                    Logger.e("-->", "file not Deleted :" + filename);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    
    private void buildSearchUrl() {
        // Expects at least one region; the caller reaches this point only when the reply reported
        // numofroi above zero.
        DetectRect roi = detectRects.get(0);
        try{
            Gson gson = new Gson();
            ImageSearchRequest imageSearchRequest = new ImageSearchRequest();
            imageSearchRequest.setImgId(detectImage.getImgId());
            imageSearchRequest.setRoi(roi);
            // The first region is set as roi, neck, top and bottom alike; the resulting JSON is
            // only logged, and the URL below carries the real values.
            imageSearchRequest.setNeck(roi);
            imageSearchRequest.setTop(roi);
            imageSearchRequest.setBottom(roi);
            String jsonString = gson.toJson(imageSearchRequest);
            Logger.d(">> ############# \n\n " + jsonString);

            String fullUrl = ServerConfig.getHostHttpsUrl() + "/public/search/imgsearch/view";
            fullUrl += "?imgId=" + detectImage.getImgId();

            if(detectRects.size() > 0){
                for (int i = 0; i < detectRects.size(); i++) {
                    // Each region is written as x_y_width_height_classIdx; the first gets the
                    // "&roi=" prefix and the rest are joined with "|". Regions (10,20,30,40,1) and
                    // (5,6,7,8,2) give "&roi=10_20_30_40_1|5_6_7_8_2".
                    fullUrl += ((i == 0) ? "&roi=" : "|")
                        + detectRects.get(i).getX() + "_"
                        + detectRects.get(i).getY() + "_"
                        + detectRects.get(i).getWidth() + "_"
                        + detectRects.get(i).getHeight() + "_"
                        + detectRects.get(i).getClassIdx();
                }
            }

            // Neck, top and bottom each come from their own field in the reply and are written as
            // x_y_width_height, without a class index.
            fullUrl += "&neck=" + detectImage.getResult().getNeck().getX();
            fullUrl += "_" + detectImage.getResult().getNeck().getY();
            fullUrl += "_" + detectImage.getResult().getNeck().getWidth();
            fullUrl += "_" + detectImage.getResult().getNeck().getHeight();
            fullUrl += "&top=" + detectImage.getResult().getTop().getX();
            fullUrl += "_" + detectImage.getResult().getTop().getY();
            fullUrl += "_" + detectImage.getResult().getTop().getWidth();
            fullUrl += "_" + detectImage.getResult().getTop().getHeight();
            fullUrl += "&bottom=" + detectImage.getResult().getBottom().getX();
            fullUrl += "_" + detectImage.getResult().getBottom().getY();
            fullUrl += "_" + detectImage.getResult().getBottom().getWidth();
            fullUrl += "_" + detectImage.getResult().getBottom().getHeight();

            loadWebUrl(fullUrl);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

}
