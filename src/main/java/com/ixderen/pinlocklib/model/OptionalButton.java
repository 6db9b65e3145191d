/*
 * Holds the lock screen's extra button settings as plain getters and setters with no checks:
 * visibility, background, padding on four sides, image and a touch listener.
 */
package com.ixderen.pinlocklib.model;

import android.view.View;

/**
 * Settings of the extra button the lock screen shows next to its keypad. Paddings are in pixels.
 */
public class OptionalButton {

    /**
     * Defaults to false, so the button stays hidden until setVisible(true) is called.
     */
    private boolean visible;
    private int backGroundResource;
    /**
     * The four paddings start at 0 and take any int, since no setter rejects negative values.
     */
    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;
    /**
     * Starts at 0 like backGroundResource, and both ints are stored exactly as passed.
     */
    private int sourceImage;
    /**
     * Null until set, and the getter returns it as stored, null included.
     */
    private View.OnTouchListener onTouchListener;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getBackGroundResource() {
        return backGroundResource;
    }

    public void setBackGroundResource(int backGroundResource) {
        this.backGroundResource = backGroundResource;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getSourceImage() {
        return sourceImage;
    }

    public void setSourceImage(int sourceImage) {
        this.sourceImage = sourceImage;
    }

    public View.OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }
}
