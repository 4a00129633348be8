/*
 * Drives native GL drawing of remote video onto a SurfaceView that is also an
 * AndroidRemoteSurface. init wires the view's activity-state, surface and touch callbacks; when
 * the view is a GLSurfaceView it also installs a Renderer in render-when-dirty mode and a
 * main-looper RenderHandler that requests one frame every 1000/24 ms while the cycle runs.
 * setAdapter acts as the switch: a nonzero adapter handle starts the cycle and zero stops it,
 * while activity pause and resume stop and restart the cycle without clearing mRendering. The
 * Renderer keeps the native GL work handle and the adapter under one ReentrantLock, so draws on
 * the GL thread and calls from other threads do not interleave.
 */
package com.zennolor.psn.android.hdvcm.mediacont.video.display;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Mediacontroller - VideoSteamS Manager
 */
public class AndroidRemoteSelector {

    /**
     * onVideoRenderingSurfaceReady is sent from every surfaceChanged call, so it can arrive more
     * than once for the same surface.
     */
    public interface VideoViewListener {
        public void onVideoRenderingSurfaceReady(AndroidRemoteSelector selector, SurfaceView remoteVideoSurface);

        public void onVideoRenderingSurfaceDestroyed(AndroidRemoteSelector selector);

        public void onVideoRenderingSurfaceTap(AndroidRemoteSelector selector);
    }

    private static final String TAG = "VOU_LOG";

    // 描画レート (fps)
    private static final int mRenderingRate = 24;

    // 画面
    private final SurfaceView  mRenderingView;
    /**
     * When false, init creates no Renderer and no RenderHandler, so the rendering cycle never
     * runs.
     */
    private final boolean      mUseGLRendering;
    private VideoViewListener  mListener;
    private Renderer           mRenderer  = null;
    private final Object       mRenderLock   = new Object();
    private RenderHandler      mRenderHandler = null;
    /**
     * Records whether the caller asked for rendering, that is, whether the adapter is nonzero; it
     * is guarded by mRenderLock and survives a pause so that resume can restart the cycle.
     */
    private boolean            mRendering    = false;

    // 描画要求ハンドラ
    private static class RenderHandler extends Handler {
        /**
         * Weak references let the renderer and the view be collected even while messages are still
         * queued; once the view is gone, handleMessage stops rescheduling.
         */
        private  final WeakReference<Renderer>    mRenderer;
        private  final WeakReference<GLSurfaceView>  mRenderingView;

        private static final int REQUEST_RENDER = 1;

        /**
         * mContinuous says whether a request chain is live; mDelay is the gap between requests in
         * milliseconds.
         */
        private boolean mContinuous = false;
        private int     mDelay      = 0;

        public RenderHandler(Looper looper, final Renderer renderer, final GLSurfaceView glSurfaceView) {
            super(looper);
            mRenderer      = new WeakReference<>(renderer);
            mRenderingView = new WeakReference<>(glSurfaceView);
        }

        /**
         * Does nothing for a rate of zero or less, or when a cycle is already running, so repeated
         * starts never queue a second message chain. Integer division gives 1000/24 = 41 ms,
         * slightly faster than 24 fps.
         */
        public void start(final int rendering){
            synchronized (this) {
                if (0 < rendering && (mContinuous != true)){
                    mDelay      = (int) (1000 / rendering);
                    mContinuous =  true;

                    Log.e(TAG, "[RND] START: FPS [" + rendering + "] sendMessageDelayed REQUEST_RENDER cycle " + mDelay + " msec");
                    sendMessageDelayed(obtainMessage(REQUEST_RENDER), mDelay);

                    if (mRenderer != null) {
                        Renderer r = mRenderer.get();
                        if (r != null) {
                            r.onRenderingChanged(true);
                        }
                    }
                }
            }
        }

        /**
         * Removing the pending message breaks the self-rescheduling chain; the renderer is
         * notified only if a cycle was actually running.
         */
        public void stop(){
            synchronized (this) {
                if (mContinuous == true) {
                    mContinuous = false;
                    Log.e(TAG, "[RND] STOP: [STOP-CYCLE] REQUEST_RENDER");
                    removeMessages(REQUEST_RENDER);

                    if (mRenderer != null) {
                        Renderer r = mRenderer.get();
                        if (r != null) {
                            r.onRenderingChanged(false);
                        }
                    }
                }
            }
        }

        /**
         * Each message requests one render and, while mContinuous is set, queues the next one; if
         * the view has been collected, nothing is queued and the cycle ends.
         */
        @Override
        public void handleMessage(final Message msg) {
            synchronized (this) {
                if (null != mRenderingView) {
                    GLSurfaceView view = mRenderingView.get();
                    if (null != view) {
                        view.requestRender();

                        if (mContinuous) {
                            sendMessageDelayed(obtainMessage(REQUEST_RENDER), mDelay);
                        }
                    }
                }
            }
        }
    }

    // GL 描画スレッド
    private static class Renderer implements GLSurfaceView.Renderer {
        // 画面
        private final ReentrantLock  mLock = new ReentrantLock();
        /**
         * mWidth and mHeight hold the last size from onSurfaceChanged and are passed to every
         * drawFrame call.
         */
        private int mWidth;
        private int mHeight;

        // GLレンダリング情報
        private int mGLWork         = 0;
        /**
         * Zero means no adapter, and drawing, moving and pinching are then skipped.
         */
        private int mAdapter        = 0;
        /**
         * Set when native renderingChanged refused a start; it is retried on the next surface
         * creation or frame draw until it succeeds.
         */
        private boolean mRenderingRetry = false;

        public Renderer() {
        }

        /**
         * Exposed through lockRenderer; since the lock is reentrant, the same thread can nest
         * calls, but each lock needs a matching unlock or the GL thread blocks in onDrawFrame.
         */
        public void lock() {
            mLock.lock();
        }

        public void unlock() {
            mLock.unlock();
        }

        /**
         * Swaps the adapter under the lock and returns the old one, so a frame never mixes two
         * adapters.
         */
        public int setAdapter(final int adapter) {
            lock();
            int before = mAdapter;
            mAdapter = adapter;
            unlock();
            return before;
        }

        public void move(final float dx, final float dy) {
            lock();
            if (0 != mAdapter) AndroidRemoteSelector.move(mGLWork, mAdapter, dx, dy);
            unlock();
        }

        @SuppressWarnings("UnusedDeclaration")
        public void pinch(final float middleX, final float middleY, final float scale) {
            lock();
            if (0 != mAdapter) AndroidRemoteSelector.pinch(mGLWork, mAdapter, middleX, middleY, scale);
            unlock();
        }

        /**
         * Runs on the GL thread; a pending start notice is retried before the frame is drawn, so
         * native code sees rendering turned on first.
         */
        @Override
        public void onDrawFrame(GL10 gl) {
            lock();
            if (0 != mAdapter) {
                if (mRenderingRetry) {
                    if (AndroidRemoteSelector.renderingChanged(mGLWork, mAdapter, 1)) mRenderingRetry = false;
                }
                AndroidRemoteSelector.drawFrame(mGLWork, mAdapter, mWidth, mHeight);
            }
            unlock();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Log.i(TAG, "[EVT] selector#Renderer#onSurfaceChanged " + width + ", " + height
                    + " GL " + mGLWork + " AD[" + mAdapter + "]");
            lock();
            mWidth = width;
            mHeight = height;
            AndroidRemoteSelector.surfaceChanged(mGLWork, mAdapter);
            unlock();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.w(TAG, "[EVT] selector#Renderer#onSurfaceCreated(GLWork Create)");
            lock();
            // The old handle is handed to native code and the returned handle replaces it for
            // every later call.
            mGLWork = AndroidRemoteSelector.surfaceCreated(mGLWork);

            if (mRenderingRetry) {
                if (AndroidRemoteSelector.renderingChanged(mGLWork, mAdapter, 1)) mRenderingRetry = false;
            }
            unlock();
        }

        /**
         * Called from the SurfaceHolder callback, not from the GL thread. It resets the handle to
         * 0 and drops any pending retry, so the next onSurfaceCreated starts from scratch.
         */
        public void onSurfaceDestroyed() {
            Log.w(TAG, "[EVT] selector#Renderer#onSurfaceDestroyed (GLWork remove)");
            lock();
            AndroidRemoteSelector.surfaceDestroyed(mGLWork);
            mGLWork = 0;
            mRenderingRetry = false;
            unlock();
        }

        /**
         * Called from RenderHandler.start and stop while that handler's monitor is held. A native
         * success clears the retry flag; a refused start sets it; a refused stop leaves it
         * unchanged.
         */
        public void onRenderingChanged(final boolean rendering) {
            Log.w(TAG, "[EVT] selector#Renderer#onRenderingChanged (Native.renderingChanged) GL " + mGLWork + " AD " + mAdapter);
            lock();
            if (AndroidRemoteSelector.renderingChanged(mGLWork, mAdapter, rendering ? 1 : 0)) {
                mRenderingRetry = false;
            } else {
                if (rendering) mRenderingRetry = true;
            }
            unlock();
        }
    }

    // Native Methods
    private static native int  getStreamIdadapter(int adapter);
    private static native int  setStreamIdadapter(int adapter, final int videoSrcId);
    private static native void drawFrame(int glWork, int adapter, int width, int height);
    private static native int  surfaceCreated(int glWork);
    private static native void surfaceChanged(int glWork, int adapter);
    private static native void surfaceDestroyed(int surface);
    private static native void move(int glWork, int adapter, float dx, float dy);
    @SuppressWarnings("UnusedDeclaration")
    private static native void pinch(int glWork, int adapter, float middleX, float middleY, float scale);
    private static native boolean renderingChanged(final int glWork, final int adapter, final int rendering);

    // コンストラクタ
    public AndroidRemoteSelector(final SurfaceView sv) {
        // No callbacks are registered until init runs.
        mRenderingView  = sv;
        mUseGLRendering = sv instanceof GLSurfaceView;
        mListener       = null;
    }

    // 初期化
    public void init() {
        // Must run before setAdapter, lockRenderer or any touch input, since mRenderer is created
        // here and only for a GLSurfaceView.
        Log.w(TAG, "[API] selector#init");
        ((AndroidRemoteSurface) mRenderingView).setActivityStateChangeListener(new AndroidRemoteSurface.ActivityStateChangeListener() {
            @Override
            public void onActivityPaused() {

                // Pause stops the cycle but leaves mRendering set, which is what lets resume
                // restart it.
                if (mRenderHandler != null) {
                    synchronized (mRenderLock) {
                        Log.w(TAG, "++++ onActivityPaused ");
                        if (mRendering) mRenderHandler.stop();
                    }
                }
            }

            @Override
            public void onActivityResumed() {
                if (mRenderHandler != null) {
                    synchronized (mRenderLock) {
                        Log.w(TAG, "++++ onActivityResumed ");
                        if (mRendering) mRenderHandler.start(mRenderingRate);
                    }
                }
            }
        });

        mRenderingView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Nothing is done on creation; the listener is told in surfaceChanged instead,
                // once the size is known.
                return;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder,
                                       int format,
                                       int width,
                                       int height) {
                if (null != mListener) {
                    mListener.onVideoRenderingSurfaceReady(AndroidRemoteSelector.this, mRenderingView);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (null != mListener) {
                    mListener.onVideoRenderingSurfaceDestroyed(AndroidRemoteSelector.this);
                }

                // The listener hears about the destruction before the renderer frees its native GL
                // work.
                if (null != mRenderer) {
                    mRenderer.onSurfaceDestroyed();
                }

            }
        });

        if (mUseGLRendering) {
            mRenderer = new Renderer();
            ((GLSurfaceView) mRenderingView).setRenderer(mRenderer);
            ((GLSurfaceView) mRenderingView).setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            // setRenderer must come before setRenderMode on a GLSurfaceView. The handler uses the
            // main looper, so its render requests are issued from the main thread.
            mRenderHandler = new RenderHandler(Looper.getMainLooper(), mRenderer, (GLSurfaceView) mRenderingView);
        }

        ((AndroidRemoteSurface) mRenderingView).setTouchEventListener(new AndroidRemoteSurface.TouchEventListener() {

            @Override
            public void onTap(AndroidRemoteSurface.TouchPoint tapPoint) {
                if (null != mListener) {
                    mListener.onVideoRenderingSurfaceTap(AndroidRemoteSelector.this);
                }
            }

            @Override
            public void onMove(AndroidRemoteSurface.TouchMove move) {
                // Renderer.move ignores the gesture while the adapter is 0.
                mRenderer.move(move.dx, move.dy);
            }

            @SuppressWarnings("UnusedDeclaration")
            @Override
            public void onPinch(AndroidRemoteSurface.TouchPinch pinch, float scale) {
                mRenderer.pinch(pinch.middle.x, pinch.middle.y, scale);
            }
        });
    }

    // 終了
    public void release() {
        // Only logs; rendering is stopped through setAdapter(0).
        Log.w(TAG, "[API] selector#release");
    }

    // リスナー
    public void setListener(VideoViewListener listener) {
        mListener = listener;
    }

    // アダプタ
    public int setAdapter(final int adapter) {
        Log.w(TAG, "[API] selector#setAdapter AD[" + adapter + "] " + (adapter != 0 ? "rendering start" : "rendering stop"));

        // The renderer gets the new adapter before the cycle starts, so the first requested frame
        // already uses it. Returns the previous adapter.
        // For 0 the cycle is stopped first, so native is told for the adapter that was rendering.
        if (adapter == 0 && mRenderHandler != null) {
            synchronized (mRenderLock) {
                mRendering = false;
                mRenderHandler.stop();
            }
        }
        final int previousAdapter = mRenderer.setAdapter(adapter);

        // Tracing adapter 0: the first block stops the cycle, so native code is told while the old
        // adapter is still set; the adapter then becomes 0, and the stop here is a no-op because
        // the cycle is no longer running. Switching from one nonzero adapter to another while
        // running calls start again, but start is a no-op, so the renderer is not notified a
        // second time.
        if (mRenderHandler != null) {
            synchronized (mRenderLock) {
                mRendering = (adapter != 0);
                if (mRendering) {
                    mRenderHandler.start(mRenderingRate);
                } else {
                    mRenderHandler.stop();
                }
            }
        }
        return previousAdapter;
    }

    public void requestRender() {
        ((GLSurfaceView) mRenderingView).requestRender();
    }

    // ロック - 同期
    public void lockRenderer() {
        // Must be paired with unlockRenderer on the same thread; while it is held, the GL thread's
        // draw and surface callbacks wait.
        mRenderer.lock();
    }

    // ロック解除
    public void unlockRenderer() {
        mRenderer.unlock();
    }

    public int getStreamId() {
        // Uses whatever adapter the renderer currently holds, which is 0 when none is set.
        return getStreamIdadapter(mRenderer.mAdapter);
    }

    public void setStreamId(int streamId) {
        setStreamIdadapter(mRenderer.mAdapter, streamId);
    }
}
