/*
 * Shows one list of game entrances as swipeable pages, with a radio-button page indicator and, for
 * topic lists, optional left and right arrows. The entity and page type travel through the
 * argument bundle set in getInstance. onCreateView makes sure the version helper is initialised
 * and inflates the layout. It then calls initViewPager, resetIndicatorGroup and addArrowController
 * in that order: the last two need the adapter and pager set by the first, and the first clears
 * the pager's listeners before the arrow listener is added. The host activity must implement
 * GameHallToggle, which is handed to the adapter factory.
 */
package tw.com.obdalio.showgirl.gamelist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelviria.ghapimodel.GameListEntity;

import java.util.List;

import tw.com.obdalio.manager.SettingManager;
import tw.com.obdalio.showgirl.R;
import tw.com.obdalio.showgirl.gamelist.GameHallPageAdapterFactory.PageType;
import tw.com.obdalio.showgirl.gamelist.GameListEntranceFragment.GameHallToggle;

public class GameListPageFragment extends Fragment {
    private static final String GAME_LIST_ENTITY = "GAME_LIST_ENTITY";
    private static final String GAME_LIST_TYPE = "GAME_LIST_TYPE";
    final String TAG = GameListPageFragment.class.getSimpleName();
    private ViewPager mPager;
    private EntranceAdapter mAdapter;
    private RadioGroup mIndicatorGroup;
    private PageType mPageType;
    private GameHallToggle mToggle;

    /**
     * Stores the entity and page type as serializable arguments, so they are restored with the
     * fragment instead of being kept in fields.
     */
    public static GameListPageFragment getInstance(GameListEntity data, PageType type) {
        GameListPageFragment fragment = new GameListPageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(GAME_LIST_ENTITY, data);
        bundle.putSerializable(GAME_LIST_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The toggle is passed to the pages built by the adapter factory, so a host that does not
        // implement it fails here rather than later.
        if (context instanceof GameHallToggle) {
            mToggle = (GameHallToggle) context;
        } else {
            throw new RuntimeException("Should Implement GameHallToggle");
        }
    }

    @Override
    public void onDetach() {
        // Drops the reference to the host so it is not held after detaching.
        mToggle = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageType = (PageType) getArguments().getSerializable(GAME_LIST_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialises the shared helper from here if it has not been initialised yet.
        if (!GameVersionHelper.getInstance().isInited()) {
            GameVersionHelper.getInstance().init(getActivity());
        }
        View v = inflater.inflate(R.layout.game_list_view_pager, container, false);
        initViewPager((ViewPager) v.findViewById(R.id.gameHallMainActivity_gameViewpager),
                (GameListEntity) getArguments().getSerializable(GAME_LIST_ENTITY), mPageType);
        mIndicatorGroup = (RadioGroup) v.findViewById(R.id.gameHallMainActivity_pagerIndicatorRadioGroup);
        resetIndicatorGroup();
        addArrowController(v, (GameListEntity) getArguments().getSerializable(GAME_LIST_ENTITY), mPageType);
        return v;
    }

    private void addArrowController(View v, GameListEntity data, PageType type) {
        View leftArrow = v.findViewById(R.id.gamehall_topic_arrow_left);
        View rightArrow = v.findViewById(R.id.gamehall_topic_arrow_right);
        int total = data.getGameCount();
        // Halves the game count, rounding up; for example 5 games give 5/2 + 5%2 = 3 arrow
        // positions.
        total = (total / 2 + total % 2);
        // Arrows are only managed for topic lists and only when the setting allows them.
        boolean isShow = SettingManager.getInstance().isShowArrow() && type == PageType.Topic;
        mPager.addOnPageChangeListener(new ArrowController(leftArrow, rightArrow, total, isShow));
    }

    private void initViewPager(ViewPager pager, GameListEntity data, PageType type) {
        mPager = pager;
        mAdapter = (EntranceAdapter) GameHallPageAdapterFactory.createPagerAdapter(getActivity(),
                getChildFragmentManager(), type, mToggle, data);
        mPager.setAdapter(mAdapter);
        // Removes earlier listeners so a recreated view does not keep syncing stale indicator
        // groups.
        mPager.clearOnPageChangeListeners();
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Assumes the group holds one radio button per adapter page, as built by
                // resetIndicatorGroup.
                mIndicatorGroup.clearCheck();
                ((RadioButton) mIndicatorGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Rebuilds one indicator per adapter page and checks the first one, matching the pager's
     * initial page.
     */
    private void resetIndicatorGroup() {
        int indicatorCount = mAdapter.getCount();
        // Clearing first keeps repeated calls from stacking duplicate indicators.
        mIndicatorGroup.removeAllViews();
        for (int i = 0; i < indicatorCount; i++) {
            RadioButton rbIndicator = new RadioButton(getActivity());
            rbIndicator.setPadding(10, 0, 10, 0);
            rbIndicator.setButtonDrawable(R.drawable.view_pager_indicator);
            // Disabled so tapping an indicator cannot change its checked state; only the pager
            // listener moves the selection.
            rbIndicator.setEnabled(false);
            rbIndicator.setIncludeFontPadding(false);
            mIndicatorGroup.addView(rbIndicator);
        }
        mIndicatorGroup.clearCheck();

        Log.d(TAG, "indicatorCount:" + indicatorCount);
        Log.d(TAG, "mIndicatorGroup:" + mIndicatorGroup.getChildCount());

        if (mIndicatorGroup.getChildCount() > 0) {
            ((RadioButton) mIndicatorGroup.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * Moves the pager to the page holding the first entrance whose machine type matches, and does
     * nothing when there is no match.
     */
    public void goToGamePage(int machineType) {
        Log.d(TAG, "goToGamePage:" + machineType);
        // Topic pages are not laid out by machine type, so the jump is skipped for them.
        if (mPageType == PageType.Topic) {
            return;
        }
        int size = mAdapter.getPageEntranceCount();
        List<GameEntrance> list = mAdapter.entranceList;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDeeperInfo().getMachineType() == machineType) {
                // Page index is the entrance index divided by entrances per page; with 6 per page,
                // index 13 lands on page 2.
                int page = i / size;
                mPager.setCurrentItem(page);
                break;
            }
        }
    }

    /**
     * Hides the left arrow on the first page and the right arrow on the last, leaving the layout's
     * visibility untouched when arrows are off or there is only one position.
     */
    private static class ArrowController implements ViewPager.OnPageChangeListener {
        View leftArrow;
        View rightArrow;
        int totalSize;
        boolean isShowArrow;

        public ArrowController(View leftArrow, View rightArrow, int totalSize, boolean isShowArrow) {
            this.leftArrow = leftArrow;
            this.rightArrow = rightArrow;
            this.totalSize = totalSize;
            this.isShowArrow = isShowArrow;
            // Applies the first-page state at once, since the pager reports no selection for its
            // starting page.
            onPageSelected(0);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (isShowArrow && totalSize > 1) {
                leftArrow.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                rightArrow.setVisibility(position == (totalSize - 1) ? View.INVISIBLE : View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
