/*
 * Shows text in the typeface returned by FontCache.getMonserratBold. Each of the three
 * constructors lets the TextView superclass finish its own setup, including any XML attributes,
 * and then replaces the typeface.
 */
package com.garnenix.membersapp.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garnenix.membersapp.common.utils.FontCache;

public class MMMTextViewBold extends TextView {
    public MMMTextViewBold(Context context) {
        super(context);
        this.applyCustomFont(context);
    }

    public MMMTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyCustomFont(context);
    }

    public MMMTextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.applyCustomFont(context);
    }

    /**
     * This runs after super(...), so the font set here overrides any typeface that layout
     * attributes or the style applied.
     */
    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getMonserratBold(context);
        setTypeface(customFont);
    }
}
