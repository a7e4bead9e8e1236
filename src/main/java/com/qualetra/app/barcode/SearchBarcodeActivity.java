/*
 * Camera barcode and QR scanner that returns decoded text to its caller through setResult.
 * onCreate builds a MultiFormatReader and adds a CameraPreview sized to the display. It then takes
 * a screen-bright wake lock, starts scanning and finally reads the mode extras in initModeViews.
 * startScanning polls every 1500 ms until the preview is ready, requests autofocus, and attaches
 * the preview callback once per session. Each autofocus completion schedules another startScanning
 * 1500 ms later, and every preview frame goes to decodeFrame. The flags scanPaused and
 * previewStarted coordinate this loop: onPause detaches the callback and releases the wake lock,
 * and onResume resets the flags and restarts the loop.
 */
package com.qualetra.app.barcode;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beanpole.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.qualetra.app.BaseActivity;
import com.qualetra.app.utils.Logger;

public class SearchBarcodeActivity extends BaseActivity {


    /**
     * Values for EXTRA_SCAN_MODE. initModeViews sets labels per mode, and decodeFrame treats only
     * STORE_QRCODE differently.
     */
    public static final int SEARCH = 0;
    public static final int STORE_BARCODE = 1;
    public static final int STORE_QRCODE = 2;
    public static final int INSTORE_SEARCH = 3;

    /** 스캔 데이터 결과 키 값 */
    // 스캔 결과 데이터
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    // 스캔 결과 포맷
    public static final String EXTRA_SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";
    // 사용자가 입력한 바코드
    public static final String EXTRA_SCAN_RESULT_USER_INPUT_CODE = "user_input_code";

    /** 스캔을 호출하는 모드 */
    // 호출 모드
    public static final String EXTRA_SCAN_MODE = "mode";
    // 매장 QR코드를 사용할 경우 매장 ID
    public static final String EXTRA_SCAN_SHOPID = "shopId";
    // 매장 QR코드를 사용할 경우 브랜드 ID
    public static final String EXTRA_SCAN_BRNDID = "brndId";
    // 매장 QR코드를 사용할 경우 매장 명
    public static final String EXTRA_SCAN_STORE_TITLE = "storeTitle";

    protected CameraPreview cameraPreview;
    private String shopId ;
    private String brandId;

    TextView titleView;
    TextView descriptTopView;
    TextView descriptView;
    Button cancelButton;
    ImageButton closeButton, backButton;

    protected Reader reader;
    protected PowerManager.WakeLock wakeLock;

    /**
     * Set to 1 when autofocus completes and back to 0 at the start of each decoded frame.
     */
    protected int focusDone = 0;
    /**
     * While true, startScanning returns at once and autofocus schedules no follow-up scan;
     * onResume and the error dialog clear it.
     */
    protected boolean scanPaused = false;
    /**
     * Reset to 0 in onPause, onResume and when the error dialog closes.
     */
    protected int retryCount = 0;


    protected DisplayMetrics displayMetrics;

    /**
     * True while previewCallback is attached, so startScanning attaches it only once per session.
     * It is cleared whenever the callback is detached.
     */
    boolean previewStarted = false;

    /**
     * Overwritten by initModeViews with the intent value, or with SEARCH when the extra is
     * missing.
     */
    private int scanMode = INSTORE_SEARCH;


    /**
     * Closes the scan loop: each finished autofocus, successful or not, triggers another
     * startScanning, which requests autofocus again.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            focusDone = 1;
            if (!scanPaused) {
                cameraPreview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Readiness is checked again because the preview may have stopped during
                        // the 1500 ms delay.
                        if (cameraPreview.isPreviewReady()) {
                            startScanning();
                        }
                    }
                }, 1500);
            }

        }
    };

    /**
     * Every preview frame is decoded using the resolution CameraPreview reports.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

            Point size = cameraPreview.getCameraResolution();
            decodeFrame(data, size.x, size.y);
        }
    };

    /**
     * Decodes one camera frame and dispatches a result for accepted formats. In landscape the
     * buffer is used as is; in portrait it is rotated first so the code is read upright. Any
     * ReaderException means nothing was found, and the frame is skipped.
     */
    private void decodeFrame(byte[] data, int width, int height) {
        Logger.i("decode", "decode data.length?" + data.length + " , width?" + width + ", height?" + height);
        YuvLuminanceSource source = null;
        focusDone = 0;
        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            source = new YuvLuminanceSource(data, width, height, 0, 0, width, height);
        } else {
            // 세로 화면이면 프레임을 90도 회전한다
            byte[] rotatedData = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rotates 90 degrees clockwise, so source (x, y) lands at row x, column
                    // height-1-y. For example, with width 4 and height 3, pixel (1, 0) goes to
                    // index 1*3+3-0-1 = 5, which is row 1, column 2 of the 3-wide result. Only the
                    // first width*height bytes are moved; the rest of rotatedData stays zero.
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
                }
            }

            // Width and height are swapped to match the rotated buffer.
            source = new YuvLuminanceSource(rotatedData, height, width, 0, 0, height, width);
        }

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

        Result result = null;


        try {
            result = reader.decode(bitmap);
            if (result != null) {
                // Detaching the callback stops further frames from arriving once a code has been
                // read.
                cameraPreview.getCamera().setPreviewCallback(null);
                previewStarted = false;

                String contents = result.getText();
                BarcodeFormat format = result.getBarcodeFormat();

                Logger.i("result", "captured code format?" + format.name() + " contents?" + contents);

                // Only these eight formats produce a result; any other format is ignored.
                if (format.equals(BarcodeFormat.UPC_A) || format.equals(BarcodeFormat.UPC_E) ||
                        format.equals(BarcodeFormat.EAN_8) || format.equals(BarcodeFormat.EAN_13) ||
                        format.equals(BarcodeFormat.CODE_39) || format.equals(BarcodeFormat.CODE_93) ||
                        format.equals(BarcodeFormat.CODE_128) || format.equals(BarcodeFormat.QR_CODE)) {

                    if (scanMode == STORE_QRCODE) {

                        if (scanMode == STORE_QRCODE) {

                            // In store-QR mode only contents starting with "instore", in any
                            // letter case, are accepted. substring(7) drops that 7-letter prefix:
                            // "INSTORE123" with shopId S1 and brndId B1 yields
                            // "?stampBrndId=123&shopId=S1&brndId=B1".
                            if (contents.toLowerCase().startsWith("instore")) {
                                try {
                                    dispatchScanResult("?stampBrndId="+contents.substring(7)+"&shopId="+shopId+"&brndId="+brandId, format.name());
                                } catch(Exception e) {
                                    reader.reset();
                                }

                            } else {
                                reader.reset();
                            }
                        }

                        // Returning inside the try still runs the finally block, so the reader is
                        // reset.
                        return;
                    } else {
                        // Every other mode returns the decoded text unchanged.
                        dispatchScanResult(contents, format.name());
                    }
                }
            }

        } catch (ReaderException e) {
            // 인식하지 못한 프레임은 무시한다
        } finally {
            // Resetting after every attempt keeps reader state from carrying over into the next
            // frame.
            reader.reset();
        }

    }

    private void initModeViews() {

        scanMode = getIntent().getIntExtra(EXTRA_SCAN_MODE, SEARCH);
        shopId = getIntent().getStringExtra(EXTRA_SCAN_SHOPID);
        brandId = getIntent().getStringExtra(EXTRA_SCAN_BRNDID);

        String storeTitle = getIntent().getStringExtra(EXTRA_SCAN_STORE_TITLE);
        // A non-empty store title replaces the title, but SEARCH and INSTORE_SEARCH then overwrite
        // it with the fixed search title.
        if (storeTitle != null && !storeTitle.equals("")) {
            titleView.setText(storeTitle);
        }

        switch (scanMode) {
            case SEARCH:
                backButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                descriptTopView.setVisibility(View.GONE);
                titleView.setText(getString(R.string.search_capture_title));
                descriptView.setText(getString(R.string.search_capture_descript));
                break;
            case STORE_BARCODE:
                backButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                descriptTopView.setVisibility(View.VISIBLE);
                descriptTopView.setText(getString(R.string.search_capture_store_barcode_title));
                descriptView.setText(getString(R.string.search_capture_store_barcode_descript));
                break;
            case STORE_QRCODE:
                backButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                descriptTopView.setVisibility(View.VISIBLE);
                descriptTopView.setText(getString(R.string.search_capture_store_qr_title));
                descriptView.setText(getString(R.string.search_capture_store_qr_descript1) + storeTitle + getString(R.string.search_capture_store_qr_descript2));
                break;
            case INSTORE_SEARCH:
                backButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                descriptTopView.setVisibility(View.GONE);
                titleView.setText(getString(R.string.search_capture_title));
                descriptView.setText(getString(R.string.search_capture_descript));
                break;
            default:
                break;
        }

    }

    /**
     * Shows a failure dialog with the "message" extra, or the default text when it is null or
     * empty. Closing the dialog clears the scan flags and restarts the scan loop.
     */
    protected void showErrorDialog(Bundle extras) {
        String message = extras.getString("message");
        if (message == null || message.isEmpty()) {
            message = getString(R.string.search_capture_failed_message);
        }

        showDialog(getString(R.string.search_capture_failed_title), message, getString(R.string.close), true, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                scanPaused = false;
                retryCount = 0;
                previewStarted = false;
                dialog.dismiss();
                startScanning();
            }
        });


    }

    /**
     * Returns the mode, text and format name with RESULT_OK and closes the scanner.
     */
    protected void dispatchScanResult(String contents, String format) {
        Logger.i("dispatchScanResult", "Barcode dispatchScanResult " + contents);


        if (contents.isEmpty()) {
            contents = "";
        }
        Intent intent = new Intent();

        intent.putExtra(EXTRA_SCAN_MODE, scanMode);
        intent.putExtra(EXTRA_SCAN_RESULT, contents);
        intent.putExtra(EXTRA_SCAN_RESULT_FORMAT, format);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Does nothing while paused. Once the preview is ready it requests autofocus, whose callback
     * calls back here. Until then it retries every 1500 ms.
     */
    protected void startScanning() {
        if (scanPaused) {
            return;
        }


        if (cameraPreview != null && cameraPreview.isPreviewReady()) {
            cameraPreview.getCamera().autoFocus(autoFocusCallback);
            if (!previewStarted) {
                // previewCallback is attached only when not already started, so repeated autofocus
                // rounds do not attach it again.
                cameraPreview.getCamera().setPreviewCallback(previewCallback);
                previewStarted = true;
            }
        } else {
            cameraPreview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScanning();
                }
            }, 1500);
        }
    }

    /**
     * Passing true releases any lock still held and acquires a new screen-bright wake lock.
     * Passing false releases the current lock if one exists.
     */
    protected void setWakeLock(boolean flag) {
        if (flag) {
            // 이전에 잡은 WakeLock이 남아 있으면 먼저 해제한다
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ViewerActivity");
            wakeLock.acquire();
        } else {
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_barcode);

        reader = new MultiFormatReader();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // The preview is sized to the full display size read just above.
        cameraPreview = new CameraPreview(this, 180, displayMetrics.widthPixels, displayMetrics.heightPixels);

        ViewGroup previewLayout = (ViewGroup) findViewById(R.id.container);
        previewLayout.addView(cameraPreview);

        // Scanning starts before the views and mode are set up, so scanMode keeps its field
        // default until initModeViews runs at the end of onCreate.
        setWakeLock(true);
        startScanning();

        titleView = (TextView) findViewById(R.id.barcode_title);
        descriptTopView = (TextView) findViewById(R.id.barcode_descript_top);
        descriptView = (TextView) findViewById(R.id.barcode_descript_message);
        cancelButton = (Button) findViewById(R.id.btn_barcode_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancel, close and back buttons all finish with RESULT_CANCELED and no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        closeButton = (ImageButton) findViewById(R.id.barcode_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        backButton = (ImageButton) findViewById(R.id.barcode_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        initModeViews();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // The back key finishes without setting a result explicitly, then the event is
                // still passed to super.
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    break;

            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
        Logger.i("onPause", "search barcode onPause");
        // Releasing the wake lock and cancelling autofocus stops the scan loop from keeping the
        // screen and camera busy while paused.
        setWakeLock(false);
        retryCount = 0;
        if (cameraPreview != null && cameraPreview.getCamera() != null) {
            cameraPreview.getCamera().cancelAutoFocus();
        }
        // The callback is detached only if it was attached, and previewStarted is cleared so
        // onResume can attach it again.
        if (previewStarted) {
            cameraPreview.getCamera().setPreviewCallback(null);
            previewStarted = false;
        }
        if (cameraPreview != null) {
            cameraPreview.setVisibility(View.GONE);

        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.i("onResume", "search barcode RESUME");
        setWakeLock(true);
        scanPaused = false;
        retryCount = 0;

        // previewStarted is cleared before startScanning so the preview callback is attached again
        // after onPause detached it.
        previewStarted = false;
        startScanning();

        if (cameraPreview != null) {
            cameraPreview.setVisibility(View.VISIBLE);

        }
        super.onResume();
    }
}
