/*
 * Shows the camera preview on a TextureView and feeds each preview frame to a FaceTracker through
 * a CameraCapture. Construction links the capture and the tracker. When the surface texture
 * becomes available, it is stored and, if auto-start is set, startPreview runs: it starts the
 * capture and asks the CameraManager singleton to open the camera. The open callback then starts a
 * 16:9 preview on the texture and forwards frames to cameraCapture.onPreviewFrame. Call
 * setPreviewOptions before the surface appears, because onSurfaceTextureAvailable reads both flags
 * at that moment.
 */
package com.jalvebex.unity3d.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.miroro.zues.utils.LogUtils;
import com.jalvebex.unity3d.camera.CameraManager;
import com.jalvebex.unity3d.core.CameraCapture;
import com.jalvebex.unity3d.core.FaceTracker;

public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener{

    private SurfaceTexture surfaceTexture;
    private Context context;
    private CameraCapture cameraCapture;
    private FaceTracker previewProcessor;
    /**
     * Set in the openCamera callback and cleared by stopPreview; read by startPreview and
     * onSurfaceTextureDestroyed.
     */
    private volatile boolean previewing;
    /**
     * When false, the view is made INVISIBLE while its surface texture exists and set back to
     * VISIBLE when the texture is destroyed.
     */
    private boolean showPreview;
    private final String logTag = this.getClass().getSimpleName();
    /**
     * Set only when startPreview reaches openCamera; closeCamera does nothing while it is false.
     */
    private boolean cameraStarted;
    private boolean autoStartPreview;

    public FaceTracker getPreviewProcessor() {
        return previewProcessor;
    }

    public CameraTextureView(Context context) {
        this(context,null);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context=context;
        setSurfaceTextureListener(this);
        cameraCapture =new CameraCapture(context);
        // Size reports go to onPreviewSize, which has an empty body.
        cameraCapture.setOnPreviewSizeListener((width, height)->{
            onPreviewSize(width,height);
        });
        previewProcessor = new FaceTracker(getContext(), cameraCapture);
        // The tracker is the capture's processor, so frames handed to cameraCapture reach it.
        cameraCapture.setProcessor(previewProcessor);

        // A tap on the view asks the camera to autofocus.
        setOnClickListener(CameraTextureView::onViewClicked);


    }

    private static void onViewClicked(View view) {
        CameraManager.getInstance().autoFocus();

    }

    private static void onPreviewSize(double width, double height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogUtils.info(logTag,"onSurfaceTextureSizeChanged...");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtils.info(logTag,"onSurfaceTextureDestroyed..."+this);
        if (previewing){
            stopPreview();
        }
        cameraCapture.stop();
        cameraCapture.release();
        // Undoes the hiding done in onSurfaceTextureAvailable.
        if (!showPreview) setVisibility(View.VISIBLE);
        surfaceTexture=null;
        // Returning true lets the TextureView release the SurfaceTexture itself, so it must not be
        // used after this.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
        LogUtils.info(logTag,"onSurfaceTextureAvailable..."+"w="+w+"h="+h+","+this+",mbShowPreview="+showPreview+",mbAutoStartPreview="+autoStartPreview);
        surfaceTexture=surface;
        if (!showPreview) setVisibility(View.INVISIBLE);
        if (autoStartPreview) {
            startPreview(surface);
        }
    }

    public void setPreviewOptions(boolean autoStartPreview, boolean showPreview) {
        this.autoStartPreview = autoStartPreview;
        this.showPreview = showPreview;
    }

    public void setAutoStartPreview(boolean autoStartPreview) {
        this.autoStartPreview = autoStartPreview;
    }

    /**
     * Stops only the camera preview; the capture keeps running until the surface texture is
     * destroyed.
     */
    public void closeCamera() {
        if (!cameraStarted) return;

        stopPreview();
        cameraStarted=false;

    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        LogUtils.info(logTag,"startPreview..."+this);
        // A null argument falls back to the stored texture. If both are null, for example before
        // onSurfaceTextureAvailable, the call does nothing.
        if ((surfaceTexture==null&&this.surfaceTexture==null)) return;
        if (previewing) {
            return;
        }
        if (surfaceTexture==null) surfaceTexture=this.surfaceTexture;
        // The parameter is reassigned above, so an effectively final copy is needed for the lambda
        // to capture.
        final SurfaceTexture texture = surfaceTexture;

        cameraCapture.start();

        // For any other context the capture has already been started, but the camera is never
        // opened and cameraStarted stays false.
        if (context instanceof FragmentActivity) {
            LogUtils.info(logTag,"startPreview doOpenCamera"+this);
            CameraManager.getInstance().openCamera( () -> doOpenCamera(texture) );
            cameraStarted=true;
        }else{
            LogUtils.error(logTag,"please use fragmentactivity as CameraTextureView's parentcontext");
        }
    }

    private void doOpenCamera(SurfaceTexture surfaceTexture) {
        // 16:9 preview aspect ratio
        CameraManager.getInstance().startPreview(surfaceTexture, (float) 16d/9f, (bytes, width, height) -> {
            doOnPreviewFrame(bytes, width, height);
        });
        // The flag is set only after CameraManager.startPreview returns inside the open callback.
        previewing = true;
    }

    private void doOnPreviewFrame(byte[] bytes, int width, int height) {
        cameraCapture.onPreviewFrame(bytes, width, height);
    }

    public void stopPreview() {
        LogUtils.info(logTag,"stopPreview..."+this);
        // Clearing the flag first stops onSurfaceTextureDestroyed from calling stopPreview a
        // second time.
        previewing=false;
        CameraManager.getInstance().stopCamera();
    }
}
