/*
 * Shows a camera's preview on a given SurfaceView and moves its focus to where the view is
 * touched. setCamera stores the camera, picks a preview size, turns on continuous focus where the
 * camera offers it and sets the display rotation. The holder callbacks then attach the surface,
 * pick the size again from the surface's real dimensions and restart the preview, or stop it when
 * the surface goes away. The camera and previewSize fields are the state these paths share, and
 * setNull drops both. focusOn maps a touch into the camera's focus-area coordinates and runs a
 * one-shot autofocus there.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import calnelia.com.yidian.util.LogUtils;

/**
 * Ties the camera to the screen's SurfaceView: shows the preview on it while the surface exists,
 * picks the preview size closest to the view and focuses where the user touches. Holds no camera
 * until setCamera gives one.
 */
public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private final SurfaceHolder holder;
    /**
     * Null until setCamera gets one and again after setNull; every other method that uses it
     * returns early or skips its work while it is null.
     */
    private Camera camera;
    /**
     * Size to request on the next startPreview. It is null when the camera lists no sizes or after
     * setNull, and startPreview then leaves the camera's own size in place.
     */
    private Camera.Size previewSize;

    /**
     * Registers this as the holder's callback at once, so surface events reach it even before a
     * camera is set; they are ignored until then.
     */
    public CameraPreview(Context context, SurfaceView surfaceView) {
        super(context);
        this.surfaceView = surfaceView;
        this.holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        if (camera != null) {
            List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
            // Before the view is laid out its width and height are 0, so both targets are 0 and
            // the smallest listed size wins; surfaceChanged picks again from the surface's real
            // size.
            previewSize = closestSize(sizes, surfaceView.getWidth(), surfaceView.getHeight());
            Camera.Parameters params = camera.getParameters();
            // Continuous picture focus is set only where the camera lists it; otherwise the camera
            // keeps its current mode.
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            // The sensor is landscape; the screen is portrait.
            camera.setDisplayOrientation(90);
            requestLayout();
        }
    }

    /**
     * Drops the camera reference without stopping or releasing the camera; later surface events
     * then do nothing.
     */
    public void setNull() {
        camera = null;
        previewSize = null;
    }

    /**
     * (Re)starts the preview on the surface with the chosen size.
     */
    public void startPreview() {
        if (camera == null) {
            return;
        }
        // IOException from setPreviewDisplay and RuntimeException from setParameters or
        // startPreview are logged, not thrown, so a rejected size leaves the preview stopped.
        try {
            // The preview is stopped first, since the camera API expects the preview size to
            // change only while no preview runs.
            camera.stopPreview();
            // The display is attached only to a live surface; before surfaceCreated or after
            // surfaceDestroyed the camera keeps whatever display it had.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                camera.setPreviewDisplay(holder);
            }
            if (previewSize != null) {
                Camera.Parameters params = camera.getParameters();
                params.setPreviewSize(previewSize.width, previewSize.height);
                camera.setParameters(params);
            }
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.logError("camera preview: " + e);
        }
    }

    /**
     * Focuses on a square around the touch point.
     */
    public void focusOn(MotionEvent event) {
        // Returns before any mapping when there is no camera, or when the view has no size to
        // divide the touch position by.
        if (camera == null || surfaceView.getWidth() == 0 || surfaceView.getHeight() == 0) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // Cameras that accept no focus areas are left alone.
        if (params.getMaxNumFocusAreas() <= 0) {
            return;
        }
        // Focus areas run from -1000 to 1000 in the sensor's axes; the preview is turned 90° from them.
        int x = (int) (event.getY() / surfaceView.getHeight() * 2000 - 1000);
        // The tap's y across the view height gives the sensor x, and its x across the width gives
        // the sensor y, reversed. At the centre (540, 960) of a 1080×1920 view both come out 0; at
        // the top-left corner (0, 0) x is -1000 and y is 1000.
        int y = (int) (1000 - event.getX() / surfaceView.getWidth() * 2000);
        int half = 100;
        // A 200-unit square around that point, each edge clamped to the legal range: at the centre
        // it is (-100, -100, 100, 100), and at the top-left corner it shrinks to (-1000, 900,
        // -900, 1000).
        Rect area = new Rect(clamp(x - half), clamp(y - half), clamp(x + half), clamp(y + half));
        List<Camera.Area> areas = new ArrayList<>();
        // One area with weight 1000, the highest weight the API accepts.
        areas.add(new Camera.Area(area, 1000));
        params.setFocusAreas(areas);
        if (params.getSupportedFocusModes() != null
                && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // Cancels any focus run still in progress before the new area and mode are set and a fresh
        // one-shot focus starts; the null callback means no result is reported back.
        camera.cancelAutoFocus();
        camera.setParameters(params);
        camera.autoFocus(null);
    }

    /**
     * Keeps a coordinate inside the -1000..1000 focus range.
     */
    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }

    /**
     * Returns the listed size with the smallest summed width and height distance from the view, or
     * null for a null or empty list.
     */
    private static Camera.Size closestSize(List<Camera.Size> sizes, int w, int h) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // The camera reports landscape sizes; the screen is portrait.
        int targetW = Math.max(w, h);
        int targetH = Math.min(w, h);
        // A 1080×1920 view gives a 1920×1080 target: a listed 1920×1080 scores 0 and beats
        // 1280×720 at 1000. On a tie the earlier-listed size stays, because only a strictly
        // smaller difference replaces it.
        Camera.Size best = sizes.get(0);
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width - targetW) + Math.abs((long) size.height - targetH);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A camera set before the surface existed gets the new surface here; with no camera set,
        // the surface waits for startPreview.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                LogUtils.logError("camera preview: " + e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (camera != null) {
            // The size is picked again from the surface's reported size, then the preview restarts
            // with it.
            previewSize = closestSize(camera.getParameters().getSupportedPreviewSizes(), width, height);
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The preview stops with the surface, but the camera stays set for the next
        // surfaceCreated.
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
