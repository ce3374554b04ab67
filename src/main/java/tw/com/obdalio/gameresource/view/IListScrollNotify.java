package tw.com.obdalio.gameresource.view;

/**
 * Told by PilotLampListView each time its list scrolls.
 */
public interface IListScrollNotify {
    void onTableListScroll(int firstVisibleItem, int lastVisibleItem, int headerHeight);
}
