package tw.com.obdalio.gameresource.view;

/**
 * Told by PilotLampListView after a changed layout, with the list's place and the centring header
 * height.
 */
public interface ILayoutChangeNotify {
    void onLayoutChanged(float listViewY, int listViewHeight, int headerHeight);
}
