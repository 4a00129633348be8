package com.zennolor.psn.android.hdvcm.mediacont.video.display;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The local camera preview (video_capture_surface). The camera's frame size is fitted into the
 * maximum size, keeping its aspect ratio.
 */
public class Preview extends SurfaceView {

    private int mMaxWidth;
    private int mMaxHeight;

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxSize(int width, int height) {
        mMaxWidth = width;
        mMaxHeight = height;
    }

    /**
     * May be called off the UI thread (the camera start), so the layout change is posted.
     */
    public void setLayoutSize(final int width, final int height) {
        post(new Runnable() {
            @Override
            public void run() {
                // Fit scale example: a maximum of 320x240 with a 640x360 frame gives min(0.5,
                // 0.667) = 0.5, so 320x180. A scale above 1 enlarges small frames. With no maximum
                // set, or a non-positive size, the size is used as is.
                float scale = 1.0f;
                if (mMaxWidth > 0 && mMaxHeight > 0 && width > 0 && height > 0) {
                    scale = Math.min((float) mMaxWidth / width, (float) mMaxHeight / height);
                }
                // Needs existing layout params, as given by inflation or attachment.
                ViewGroup.LayoutParams params = getLayoutParams();
                // The cast truncates: 213.3 becomes 213.
                params.width = (int) (width * scale);
                params.height = (int) (height * scale);
                setLayoutParams(params);
            }
        });
    }
}
