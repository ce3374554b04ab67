/*
 * Wraps a ListView between a top and a bottom indicator image and a header view, all inflated from
 * one layout. The scroll listener enables each lamp while the list can still scroll toward it, and
 * passes the visible range and header height to registered listeners. After each changed layout,
 * controlHeaderFooter sizes the header so that a short list of 1 to SINGLE_PAGE_ITEM_COUNT items
 * sits vertically centered. It then reports the list's position and height to the layout listener.
 * Lamp images come from the topLampRes and bottomLampRes attributes, which are read before the
 * views are inflated.
 */
package tw.com.obdalio.gameresource.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import tw.com.obdalio.gameresource.R;

public class PilotLampListView extends RelativeLayout {
    /** Pilot Lamp ImageView */
    private ImageView topLamp;
    private ImageView bottomLamp;
    /**
     * Drawable resource for each lamp; the -1 default means none, which hides that lamp.
     */
    @DrawableRes
    private int topLampRes = -1;
    @DrawableRes
    private int bottomLampRes = -1;
    /** ListView Component*/
    private ListView mListView;
    /**
     * Header height set by the last setHeaderViewHeight call; getHeaderHeight adds it back into
     * its calculation.
     */
    private int mLastHeaderHeight = 0;

    /**
     *	Header that centers the items vertically when
     *	the count of items is at most SINGLE_PAGE_ITEM_COUNT.
     */
    public static int SINGLE_PAGE_ITEM_COUNT = 5;
    /**
     * Spacer view whose height controlHeaderFooter sets; its current height is passed to both the
     * scroll and the layout listeners.
     */
    private View header;
    /**
     * Scroll observers notified on every onScroll, in the order they were added; a listener added
     * twice is notified twice, and none are removed.
     */
    private List<IListScrollNotify> mScrollListenerList;

    public PilotLampListView(Context context) {
        super(context);
        // Attributes must be read before initViews, because initViews applies topLampRes and
        // bottomLampRes to the lamp views.
        getAttrs(context, null);
        initViews(context);
    }

    public PilotLampListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttrs(context, attrs);
        initViews(context);
    }

    public PilotLampListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttrs(context, attrs);
        initViews(context);
    }

    public ListView getListView() {
        return mListView;
    }

    private void initViews(Context context) {
        mScrollListenerList = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.pilot_lamp_listview, this);
        topLamp = (ImageView)v.findViewById(R.id.pilotLampTopImageView);
        bottomLamp = (ImageView)v.findViewById(R.id.pilotLampBottomImageView);
        mListView = (ListView)findViewById(R.id.pilotLampListView);
        header = v.findViewById(R.id.pilotLampHeaderView);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A lamp is enabled while the list can still scroll toward its side, so both are
                // disabled when every row fits.
                topLamp.setEnabled(isScrollToTop());
                bottomLamp.setEnabled(isScrollToBottom());
                if ( mScrollListenerList != null && !mScrollListenerList.isEmpty()) {
                    // For example, firstVisibleItem 2 with visibleItemCount 4 gives last position
                    // 5.
                    int lastVisibleItemPosition = firstVisibleItem + visibleItemCount - 1;
                    for(IListScrollNotify listener : mScrollListenerList)
                        listener.onTableListScroll(firstVisibleItem, lastVisibleItemPosition, header.getLayoutParams().height);
                }
            }
        });

        // Applies the attribute values now that the lamp views exist.
        setTopLampRes(topLampRes);
        setBottomLampRes(bottomLampRes);
    }

    public void setTopLampRes(@DrawableRes int resId) {
        topLampRes = resId;
        // Only a positive id shows the lamp; 0 or the -1 default sets it to GONE, so it takes no
        // space.
        if (resId > 0) {
            topLamp.setImageResource(topLampRes);
            topLamp.setVisibility(View.VISIBLE);
        } else {
            topLamp.setVisibility(View.GONE);
        }
    }
    public void setBottomLampRes(@DrawableRes int resId) {
        bottomLampRes = resId;
        if (resId > 0) {
            bottomLamp.setImageResource(bottomLampRes);
            bottomLamp.setVisibility(View.VISIBLE);
        } else {
            bottomLamp.setVisibility(View.GONE);
        }
    }

    /**
     * Overrides both lamps at once; a later setTopLampRes or setBottomLampRes sets that lamp's
     * visibility again from its id.
     */
    public void setLampsVisibility(int visibility) {
        topLamp.setVisibility(visibility);
        bottomLamp.setVisibility(visibility);
    }

    /**
     * True while the list can still scroll up (direction -1); false once the first row is fully
     * shown at the top.
     */
    public boolean isScrollToTop() {
        return mListView.canScrollVertically(-1);
    }

    /**
     * True while the list can still scroll down (direction 1); false once the last row is fully
     * shown.
     */
    public boolean isScrollToBottom() {
        return mListView.canScrollVertically(1);
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return mListView.getAdapter();
    }

    private AdapterView.OnItemClickListener mListener;
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
        // Positions are shifted by the list's header view count, so the caller gets adapter
        // positions. For example, with one header, position 3 is reported as 2. Each call replaces
        // the previous listener.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onItemClick(parent, view, position - mListView.getHeaderViewsCount(), id);
            }
        });
    }
    /**
     * Called from onLayout whenever the bounds changed.
     */
    public void controlHeaderFooter() {
        releaseEmptyViews();

        // No adapter yet counts as 0. A count of 0, or one above SINGLE_PAGE_ITEM_COUNT, leaves
        // the header height unchanged.
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        // With the default limit of 5, counts 1 through 5 resize the header. A limit of 0 means
        // the header is never resized.
        if (count <= SINGLE_PAGE_ITEM_COUNT  && count > 0) {
            int height = getHeaderHeight(count);
            setHeaderViewHeight(height);
        }
    }

    /**
     * Stores the height so that the next getHeaderHeight can add it back.
     */
    private void setHeaderViewHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
        mLastHeaderHeight = height;
    }


    /**
     * Half of the space left over after the rows and their dividers, floored at 0. For example, a
     * measured height of 800, a last header of 0, rows of 100 and dividers of 2 with count 3 give
     * (800 + 0 - 300 - 8) / 2 = 246. Every row is taken to be as tall as child 0, so the list must
     * already have at least one laid-out child.
     */
    public int getHeaderHeight(int count) {
        int height = (mListView.getMeasuredHeight() + mLastHeaderHeight - (mListView.getChildAt(0).getHeight() * count) - (mListView.getDividerHeight() * (count + 1))) / 2;
        if (height < 0)
            height = 0;
        return height;
    }

    public void setDividerHeight(int height) {
        mListView.setDividerHeight(height);
    }

    /**
     * @param count single page list view items count.
     */
    public static void setSinglePageItemCount(int count) {
        // The value is shared by every instance; a negative count becomes 0.
        SINGLE_PAGE_ITEM_COUNT = count < 0 ? 0 : count;
    }

    public void addListScrollListener(IListScrollNotify listener) {
        mScrollListenerList.add(listener);
    }

    private ILayoutChangeNotify mLayoutChangedListener;
    public void setLayoutChangeListener(ILayoutChangeNotify listener) {
        mLayoutChangedListener = listener;
    }

    public void invalidateListView() {
        mListView.invalidate();
    }

    private float getListViewY() {
        return mListView.getY();
    }

    private int getListViewHeight() {
        return mListView.getHeight();
    }

    /**
     * Takes the header out of the list's header views if it is one, so that getHeaderViewsCount
     * does not include it.
     */
    private void releaseEmptyViews() {
        mListView.removeHeaderView(header);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs only when the bounds changed. The layout listener gets the list's Y, its height and
        // the header height just applied.
        if (changed) {
            controlHeaderFooter();
            if (mLayoutChangedListener!= null)  mLayoutChangedListener.onLayoutChanged(getListViewY(), getListViewHeight(), header.getLayoutParams().height);
        }
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();
        // With null attrs, as in the one-argument constructor, both ids fall back to -1. The
        // TypedArray is recycled in finally even if reading fails.
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.PilotLamp, 0, 0);
        try {
            topLampRes = ta.getResourceId(R.styleable.PilotLamp_topLampRes, -1);
            bottomLampRes = ta.getResourceId(R.styleable.PilotLamp_bottomLampRes, -1);
        } finally {
            ta.recycle();
        }
    }
}
