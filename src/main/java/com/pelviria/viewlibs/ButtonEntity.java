package com.pelviria.viewlibs;

/**
 * A dialog button: which one it is, and the string resource of its text.
 */
public class ButtonEntity {

    protected int mWhich;
    protected int mTextResId;

    public ButtonEntity(int which, int textResId) {
        mWhich = which;
        mTextResId = textResId;
    }

    public int getWhich() {
        return mWhich;
    }

    public int getButtonText() {
        return mTextResId;
    }
}
