/*
 * Wraps the legacy android.hardware.Camera API in a single shared instance that opens a front- or
 * back-facing camera, streams preview frames into a SurfaceTexture and captures still JPEGs.
 * openCameraWithFacing must run before startPreview, because startPreview configures nothing while
 * no camera is held. stopCamera releases the device, and switchCamera runs stopCamera and then
 * openCameraWithFacing with the other facing, without restarting the preview itself. Preview
 * frames arrive in onPreviewFrame through three recycled buffers and go to the PreviewListener. A
 * still capture runs from takePicture to jpegCallback, which rotates, saves and reports the image
 * and then restarts the preview.
 */
package com.jalvebex.unity3d.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.Log;

import com.miroro.zues.utils.LogUtils;

import java.util.List;

public class CameraManager implements Camera.PreviewCallback {
    private static final String         TAG                 = "com.jalvebex.unity3d.b.b";


    /**
     * Kept so that switchCamera knows which side to toggle to and jpegCallback knows which
     * rotation flag to pass.
     */
    private int     	facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private Camera      camera;
    private CameraOpenListener openListener;
    private Camera.Parameters   parameters;
    private boolean     previewing;
    private boolean     snapshotPending;
    private boolean     switching;
    private float       aspectRatio;
    private int         previewWidth;
    private int         previewHeight;
    /**
     * Three NV21-sized frame buffers that the camera fills in turn and onPreviewFrame hands back.
     */
    private byte[][]    previewBuffers;
    private PictureListener     pictureListener;
    private PictureListener     snapshotListener;
    private PreviewListener     previewListener;

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class,
     * and class initialization is thread-safe.
     */
    private static class SingletonHolder {
        private static final CameraManager instance = new CameraManager();
    }


    public static CameraManager getInstance() {
        return SingletonHolder.instance;
    }

    private CameraManager() {
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // switching is true only while switchCamera swaps devices, so frames arriving then are
        // dropped and their buffer is not queued again.
        if(switching)
            return;
        // Saves this one frame as a JPEG and reports only its path, with a null bitmap; clearing
        // the flag limits each request to a single frame.
        if (snapshotPending) {
            String path = ImageSaver.saveYuvFrame(data, previewWidth, previewHeight);
            snapshotListener.onCameraTakePicture(null, path);
            snapshotPending = false;
        }
        if (previewListener != null) {
            previewListener.onCameraPreview(data, previewWidth, previewHeight);
        }
        // With setPreviewCallbackWithBuffer the camera fills only buffers that are queued, so
        // without this return the preview would stall once all three buffers were used.
        this.camera.addCallbackBuffer(data);
    }

    public interface CameraOpenListener{
        void cameraHasOpened();
    }

    public interface PreviewListener{
        void onCameraPreview(byte[] data, int previewWidth, int previewHeight);
    }

    public interface PictureListener{
        void onCameraTakePicture(Bitmap bitmap, String path);
    }


    /**
     * 开启相机
     */
    public void openCamera(CameraOpenListener openListener){
        openCameraWithFacing(Camera.CameraInfo.CAMERA_FACING_FRONT, openListener);
    }
    /**
     * 开启相机
     */
    public void openCameraWithFacing(int facing, CameraOpenListener openListener){
        this.openListener = openListener;
        Log.i(TAG, "Camera Open...");
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        // If no camera has the requested facing, cameraId stays 0 and the first camera is opened;
        // for example, a front request on a device with only a back camera opens camera 0.
        int cameraId = 0;
        for (int i = 0; i < numCameras; ++i) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        camera = Camera.open(cameraId);
        this.facing = facing;
        Log.i(TAG, "Camera Open Over...");
        // The listener is called synchronously on the calling thread; a null listener throws
        // NullPointerException here, after the camera is already open.
        openListener.cameraHasOpened();
    }

    /**
     * 开启预览
     */
    public void startPreview(SurfaceTexture surfaceTexture, float aspectRatio, PreviewListener listener){
        Log.i(TAG, "doStartPreview...");
        // A second call during a preview works as a toggle: it stops the preview and returns,
        // ignoring the new texture, ratio and listener.
        if (previewing) {
            camera.stopPreview();
            previewing = false;
            return;
        }
        previewListener = listener;
        if (camera != null) {
            parameters = camera.getParameters();
            parameters.setPictureFormat(PixelFormat.JPEG);

            // set camera picture size
            Size picSize = CameraParams.getInstance().chooseSize(parameters.getSupportedPictureSizes(), aspectRatio, 1280);
            parameters.setPictureSize(picSize.width, picSize.height);

            // set camera preview size
            Size prevSize = CameraParams.getInstance().chooseSize(parameters.getSupportedPreviewSizes(), aspectRatio, 1280);
            parameters.setPreviewSize(prevSize.width, prevSize.height);
            previewWidth = prevSize.width;
            previewHeight = prevSize.height;

            // Rotates only the on-screen preview by 90 degrees; the frame bytes passed to
            // onPreviewFrame are not rotated, which is why ImageSaver rotates saved frames.
            camera.setDisplayOrientation(90);

            // The focus mode is set after applyParameters, so auto focus, where supported,
            // overrides any focus mode that call sets.
            CameraParams.getInstance().applyParameters(this.parameters);
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            this.camera.setParameters(parameters);

            try {
                // An NV21 frame is width*height luma bytes plus half as many interleaved chroma
                // bytes; for 1280x720 that is 921600 + 460800 = 1382400 bytes.
                previewBuffers = new byte[3][prevSize.width * prevSize.height * 3 / 2];
                camera.setPreviewCallbackWithBuffer(this);
                for (int i = 0; i < 3; i++) {
                    camera.addCallbackBuffer(previewBuffers[i]);
                }

                // A failure anywhere in this block is only printed; previewing then stays false
                // and the autoFocus call below does nothing.
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
                previewing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.aspectRatio = aspectRatio;
            // Parameters are read again so that the logged sizes are the ones the driver accepted.
            parameters = camera.getParameters();
            autoFocus();
            Log.i(TAG, "最终设置:PreviewSize--With = " + parameters.getPreviewSize().width
                    + "Height = " + parameters.getPreviewSize().height);
            Log.i(TAG, "最终设置:PictureSize--With = " + parameters.getPictureSize().width
                    + "Height = " + parameters.getPictureSize().height);
        }
    }

    public void autoFocus() {
        // Camera.autoFocus is valid only during an active preview, hence the previewing check.
        if (previewing) {
            camera.autoFocus(CameraManager::onAutoFocusResult);
        }
    }

    /**
     * The focus result is only logged; nothing waits on it.
     */
    private static void onAutoFocusResult(boolean success, Camera camera) {
        LogUtils.debug(TAG, "autoFocus success=" + success);
    }

    /**
     * 停止预览
     */
    public void stopCamera(){
        Log.i(TAG, "doStopCamera...");
        if (camera != null) {
            // The callback is cleared before stopping and releasing, and camera is set to null so
            // takePicture and startPreview see that no device is held.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
            aspectRatio = -1f;
            camera.release();
            camera = null;
        }
    }
    /**
     * 切换前后摄像头
     */
    public void switchCamera(){
        // The flag stays set while the old camera is released and the new one opened, and the
        // stored openListener is reused for the new device.
        switching  = true;
        this.stopCamera();
        if (this.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            this.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            this.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        this.openCameraWithFacing(this.facing, openListener);
        switching = false;
    }

    public void takePicture(PictureListener listener) {
        pictureListener = listener;
        // The listener is stored even when no capture starts; in that case it is never called.
        if (!previewing || camera == null) {
            return;
        }
        // The shutter and raw callbacks only log; all image handling is in jpegCallback.
        camera.takePicture(shutterCallback, rawCallback, jpegCallback);
    }


    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback(){
        @Override
        public void onShutter()          {
            Log.i(TAG, "myShutterCallback:onShutter...");
        }

    };
    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)           {
            Log.i(TAG, "myRawCallback:onPictureTaken...");
        }
    };
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)           {
            Log.i(TAG, "myJpegCallback:onPictureTaken...");
            Bitmap bm = null;
            // The preview is stopped only when JPEG data arrived; the block at the end restarts it
            // in every case.
            if (data != null){
                bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                CameraManager.this.camera.stopPreview();
                previewing = false;
            }
            if (bm != null) {
                Bitmap orientationBm;
                // Both facings rotate by 90 degrees and differ only in the boolean passed to
                // ImageRotator.
                if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    orientationBm = ImageRotator.rotate(bm, 90.0F, true);
                } else {
                    orientationBm = ImageRotator.rotate(bm, 90.0F, false);
                }

                /* Save the new jpeg */
                String jpegPath = ImageSaver.saveBitmap(orientationBm);
                // saveBitmap returns an empty string when the write fails, so the listener can
                // receive a bitmap with an empty path.
                if (pictureListener != null) {
                    pictureListener.onCameraTakePicture(orientationBm, jpegPath);
                }
            }
            /* Resume the preview after the capture */
            if (CameraManager.this.camera != null) {
                // The preview restarts whether or not decoding succeeded, with this object
                // registered again as the preview callback.
                CameraManager.this.camera.setPreviewCallback(CameraManager.this);
                CameraManager.this.camera.startPreview();
                previewing = true;
            }
        }
    };
}
