/*
 * Wraps an action on one or more views so that it runs at most once per reset(). On the main
 * thread the action runs synchronously. From any other thread it is posted to the first non-null
 * view's message queue, so subclasses can touch views from any thread.
 */
package com.pelviria.viewlibs.handler;

import android.content.Context;
import android.os.Looper;
import android.view.View;

/**
 * Runs {@link #exe()} once, either directly on the main thread or posted to the first non-null view.
 */
@Deprecated
public abstract class ViewHandler<T extends View> implements Runnable {
    private T[] mView;
    private boolean mIsUsed;
    private Context mContext;
    private int mHdlType;

    /**
     * The context comes from the view itself, so a null view throws a NullPointerException here.
     */
    public ViewHandler(T view) {
        this(view.getContext(), view);
    }

    @SafeVarargs
    public ViewHandler(Context context, T... views) {
        mContext = context;
        mView = views;
        mIsUsed = false;
        mHdlType = -1;
    }

    public final Context getContext() {
        return mContext;
    }

    public void reset() {
        mIsUsed = false;
    }

    public void start() {
        // mIsUsed stays true after the first start(), even when nothing could be posted, until
        // reset() clears it.
        if (mIsUsed) {
            return;
        }
        mIsUsed = true;
        if (isMainThread()) {
            exe();
        } else {
            // If every view is null, the action is dropped, yet the handler still counts as used.
            T v = getAvaliableView();
            if (v == null) {
                return;
            }
            v.post(this);
        }
    }

    /**
     * Returns the first non-null view in array order, or null for an empty or all-null array.
     * getView() relies on the same choice.
     */
    private T getAvaliableView() {
        for (T view : mView) {
            if (view != null) {
                return view;

            }
        }
        return null;
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    protected T getView() {
        return getAvaliableView();
    }

    protected T[] getViews() {
        return mView;
    }

    protected int getHandleType() {
        return mHdlType;
    }

    protected void setHandleType(int type) {
        mHdlType = type;
    }

    protected abstract void exe();

    @Override
    public void run() {
        exe();
    }
}
