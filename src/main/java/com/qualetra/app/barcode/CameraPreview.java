package com.qualetra.app.barcode;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qualetra.app.utils.Logger;

import java.io.IOException;
import java.util.List;

/**
 * Full-screen camera preview. The camera is open while the surface exists: it opens when the
 * surface is created, previews once the surface has its size, and is released when the surface
 * goes (the view turned GONE or detached).
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";

    private final int minFrameSide;
    private final int screenWidth;
    private final int screenHeight;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewReady;

    /** minFrameSide: the smallest short side, in pixels, of a preview frame that can hold a code. */
    public CameraPreview(Context context, int minFrameSide, int screenWidth, int screenHeight) {
        super(context);
        this.minFrameSide = minFrameSide;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        getHolder().addCallback(this);
    }

    public boolean isPreviewReady() {
        return previewReady;
    }

    /** Width and height of the preview frames, in the camera's own (landscape) orientation. */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    public Camera getCamera() {
        return camera;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(screenWidth, screenHeight);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "camera not available: " + e);
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        previewReady = false;
        camera.stopPreview();
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
        }
        camera.setDisplayOrientation(screenHeight > screenWidth ? 90 : 0);
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(previewSize.width, previewSize.height);
        camera.startPreview();
        previewReady = true;
        Logger.d(TAG, "preview " + cameraResolution.x + "x" + cameraResolution.y);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        previewReady = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The supported size nearest to the screen's aspect ratio whose short side is at least
     * minFrameSide; among equals, the largest that is no bigger than the screen.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        float screenRatio = (float) Math.max(screenWidth, screenHeight) / Math.min(screenWidth, screenHeight);
        int screenArea = screenWidth * screenHeight;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int shortSide = Math.min(size.width, size.height);
            int area = size.width * size.height;
            if (shortSide < minFrameSide || area > screenArea) {
                continue;
            }
            float diff = Math.abs((float) Math.max(size.width, size.height) / shortSide - screenRatio);
            if (best == null || diff < bestDiff - 0.01f
                    || (diff < bestDiff + 0.01f && area > best.width * best.height)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }
}
