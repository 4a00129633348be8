/*
 * A header bar that inflates its own layout, sizes its height from the display and shows one of
 * two image pairs depending on the service state. Each constructor registers the height listener,
 * inflates the images and then picks the initial pair; setResource must come before setImage,
 * since setImage uses the image fields. The height is set again on every global layout pass, and
 * in portrait it only ever grows.
 */
package com.zennolor.psn.android.hdvcm.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennolor.psn.android.hdvcm.HdvcmService;
import com.zennolor.psn.android.hdvcm.R;

/**
 * Original LinearLayout, it controls the status and string of the header
 * in the Top of the screen.
 */
public class LayoutHeader extends LinearLayout {

    /** Background image shown when ready. */
    private ImageView mBackImageViewReady = null;

    /** Foreground image shown when ready. */
    private ImageView mFrontImageViewReady = null;

    /** Background image shown when not ready. */
    private ImageView mBackImageViewNotReady = null;

    /** Foreground image shown when not ready. */
    private ImageView mFrontImageViewNotReady = null;

    /**
     * Any other value passed to setImage shows the not-ready pair.
     */
    public static final int HEADER_IMAGE_READY = 1;
    public static final int HEADER_IMAGE_NOTREADY = 2;

    /** Header hight of Portrait. */
    private int mPortraitHeight = 0;

    /**
     * Constructor.
     * @param context.
     * @param attrs.
     */
    public LayoutHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutHeight(context);
        setResource(context);

        setImage();
    }

    public LayoutHeader(Context context) {
        super(context);

        setLayoutHeight(context);
        setResource(context);

        setImage();
    }

    /**
     * HeightChange listener.
     * @param context.
     */
    private void setLayoutHeight(final Context context) {
        getViewTreeObserver().addOnGlobalLayoutListener
        (new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                Display display = ((WindowManager)context.getApplicationContext()
                                  .getSystemService("window")).getDefaultDisplay();
                int hightDef = 0;
                boolean isLandscape
                    = getWindowOrientation() == Configuration.ORIENTATION_LANDSCAPE;

                if (isLandscape) {
                    // Landscape uses 6.9% of the display height; with a 720 px display,
                    // floor(49.68) gives 49.
                    hightDef = (int) Math.floor(display.getHeight() * 0.069);
                } else {
                    // Portrait uses 4.2%: a 1280 px display gives 53. If the display later reports
                    // 1000, which gives 42, the stored 53 is kept.
                    hightDef = (int) Math.floor(display.getHeight() * 0.042);
                    mPortraitHeight = checkHeghtSize(mPortraitHeight, hightDef);
                    hightDef = mPortraitHeight;
                }

                ViewGroup.LayoutParams layoutParams = getLayoutParams();

                // The layout params object is changed in place, so the new height applies once the
                // view is next laid out.
                layoutParams.height = hightDef;
            }
        });
    }

    /**
     * Set resources of the ImageViews.
     * @param context.
     */
    private void setResource(Context context) {
        View headerView = LayoutInflater.from(context.getApplicationContext())
                            .inflate(R.layout.layout_header, this);

        mBackImageViewReady = (ImageView) headerView.findViewById(R.id.LayoutHeader_ImageBack_Ready);

        mFrontImageViewReady = (ImageView) headerView.findViewById(R.id.LayoutHeader_ImageString_Ready);

        mBackImageViewNotReady = (ImageView) headerView.findViewById(R.id.LayoutHeader_ImageBack_NotReady);

        mFrontImageViewNotReady = (ImageView) headerView.findViewById(R.id.LayoutHeader_ImageString_NotReady);

    }

    private void setImage() {
        boolean isReady = HdvcmService.isReady();
        // The short-circuit means instance() is queried only when the service reports it is ready.
        if ((!isReady)
                || (!HdvcmService.instance().isStateReady())) {
            setImage(HEADER_IMAGE_NOTREADY);
        } else {
            setImage(HEADER_IMAGE_READY);
        }
    }

    public void setImage(int onlineStatus) {
        if (onlineStatus == HEADER_IMAGE_READY) {
            mBackImageViewReady.setVisibility(View.VISIBLE);
            mFrontImageViewReady.setVisibility(View.VISIBLE);
            mBackImageViewNotReady.setVisibility(View.INVISIBLE);
            mFrontImageViewNotReady.setVisibility(View.INVISIBLE);
        } else {
            mBackImageViewReady.setVisibility(View.INVISIBLE);
            mFrontImageViewReady.setVisibility(View.INVISIBLE);
            mBackImageViewNotReady.setVisibility(View.VISIBLE);
            mFrontImageViewNotReady.setVisibility(View.VISIBLE);
        }
    }

    private int getWindowOrientation() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.orientation;
    }

    /**
     * Returns the larger of the two values; on a tie, both are equal.
     */
    private int checkHeghtSize(int portraitHeight, int hightDef) {
        int height = 0;
        if (portraitHeight > hightDef) {
            height = portraitHeight;
        } else {
            height = hightDef;
        }
        return height;
    }
}
