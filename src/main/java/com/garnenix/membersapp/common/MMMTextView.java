package com.garnenix.membersapp.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garnenix.membersapp.common.utils.FontCache;

/**
 * A clase que represente el componente de UI que permite mostrar texto con la fuente de monserra normal.
 *
 */
public class MMMTextView extends TextView {

    //region Public Constructor(s)
    public MMMTextView(Context context) {
        super(context);
        this.applyCustomFont(context);
    }

    public MMMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyCustomFont(context);
    }

    public MMMTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.applyCustomFont(context);
    }
    //endregion

    //region Private Method(s)
    /**
     * Permite aplicar la fuente de monserra normal al componente de UI.
     * @param context
     */
    private void applyCustomFont(Context context) {
        // This runs after super() in every constructor, so the typeface from
        // FontCache.getMonserratRegular always replaces any typeface set through XML attributes or
        // a style.
        Typeface customFont = FontCache.getMonserratRegular(context);
        setTypeface(customFont);
    }
    //endregion
}
