package com.zennolor.psn.android.hdvcm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;

/**
 * Original EditText, that stores a displayed name which is cleared
 * whenever the text changes.
 */
public class AddressText extends EditText implements HdvcmManager.AddressType {

    /**
     * Name shown for the address; it is reset to "" on every text change, including text set by
     * code.
     */
    private String displayedName;

    /**
     * Constructor.
     * @param context.
     * @param attrs.
     */
    public AddressText(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearDisplayedName() {
        displayedName = "";
    }

    @Override
    public String getDisplayedName() {
        return displayedName;
    }

    @Override
    public void setDisplayedName(String displayedName) {
        this.displayedName = displayedName;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // It is cleared before the superclass runs so that listeners called from there never see
        // an out-of-date name.
        clearDisplayedName();        // the displayed name should be removed!
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }
}
