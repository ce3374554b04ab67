package tw.com.obdalio.gameresource.viewcontroller;

/**
 * A helper that follows its screen's lifecycle: the screen calls each method from its own
 * callback of the same name.
 */
public interface ViewController {
    void onCreate();

    void onStart();

    void onResume();

    void onPostResume();

    void onPause();

    void onStop();

    void onDestroy();
}
