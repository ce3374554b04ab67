/*
 * Splits one list of game entrances into fixed-size pages for a ViewPager and builds a fresh
 * fragment for each page from a copied slice of the list. The page size drives both the page count
 * and the slice bounds, and any metadata set on the adapter is passed to each fragment as it is
 * built.
 */
package tw.com.obdalio.showgirl.gamelist;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

class EntranceAdapter extends FragmentStatePagerAdapter {

    protected List<GameEntrance> entranceList;
    protected GameMetaData gameMetaData;
    protected GameMetaData externalMetaData;
    /**
     * Entries per page; must be nonzero, since getCount and generatorSubList divide or multiply by
     * it.
     */
    private int pageSize;

    protected EntranceAdapter(FragmentManager fragmentManager, List<GameEntrance> entranceList, int pageSize) {
        super(fragmentManager);
        this.entranceList = entranceList;
        this.pageSize = pageSize;
    }

    protected EntranceAdapter(FragmentManager fragmentManager, List<GameEntrance> entranceList, int pageSize, GameMetaData gameMetaData) {
        super(fragmentManager);
        this.entranceList = entranceList;
        this.pageSize = pageSize;
        this.gameMetaData = gameMetaData;
    }

    public void setExternalMetaData(GameMetaData externalMetaData) {
        this.externalMetaData = externalMetaData;
    }

    @Override
    public int getCount() {
        // Rounds the page count up: 10 entries with 4 per page gives 10 % 4 = 2, so 10 / 4 + 1 = 3
        // pages; an empty list yields 0.
        if (entranceList.size() % getPageEntranceCount() == 0)
            return entranceList.size() / getPageEntranceCount();
        return entranceList.size() / getPageEntranceCount() + 1;
    }

    @Override
    public Fragment getItem(int position) {
        GameListEntranceFragment fragment = GameListEntranceFragment.getInstance(generatorSubList(position), getPageEntranceCount());
        // Metadata is read only when a page is built, so setExternalMetaData reaches only pages
        // built after it is called.
        if (gameMetaData != null)
            fragment.setGameMetaData(gameMetaData);
        if (externalMetaData != null)
            fragment.setExternalGameMetaData(externalMetaData);
        return fragment;
    }

    public ArrayList<GameEntrance> generatorSubList(int position) {
        int fromIndex, toIndex;
        fromIndex = position * getPageEntranceCount();
        // Clamps the last page: position 2 with 10 entries and 4 per page gives fromIndex 8 and
        // toIndex 10, so two entries.
        if (position * getPageEntranceCount() + getPageEntranceCount() >= entranceList.size()) {
            toIndex = entranceList.size();
        } else {
            toIndex = position * getPageEntranceCount() + getPageEntranceCount();
        }
        // Copied so the fragment gets its own list rather than a view backed by entranceList.
        return new ArrayList<>(entranceList.subList(fromIndex, toIndex));
    }

    public int getPageEntranceCount() {
            return pageSize;
    }
}
