/*
 * On first creation, asks the web engine for the navigation answer, then swaps StartGameFragment
 * into the main container whether the request succeeded or failed. The fragment later hands back a
 * built intent through gotoGameHall.
 */
package com.velrotro.gpms365;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.pelviria.networklibs.WebEngine;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebServiceListener;
import com.pelviria.utillibs.logger.Logger;
import com.velrotro.gpms365.service.InitDataWebService;

/**
 * The launcher: fetches the navigation answer (API host, best line), then hosts StartGameFragment
 * with the token this activity was started with (extra StartGameFragment.INTNET_TOKEN).
 */
public class MainActivity extends FragmentActivity implements IMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on first creation: after recreation the fragment manager restores the fragment
        // already shown, so the request is not repeated.
        if (savedInstanceState == null) {
            WebEngine.getInstance().request(new InitDataWebService(new WebServiceListener<JsonObject>() {
                @Override
                public void onRequestSuccess(JsonObject result) {
                    InitDataWebService.setApiHost(result, "release");
                    showStartGame();
                }

                @Override
                public void onRequestFailed(WebError error) {
                    // A failed navigation still shows the start screen, but without the API host
                    // update that success applies.
                    Logger.e("Navigation failed: " + error.getMessage());
                    showStartGame();
                }
            }));
        }
    }

    /**
     * The navigation answer may arrive on a background thread (best-line choice).
     */
    private void showStartGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The answer can arrive after the user has left, so no fragment is added to a
                // finishing activity.
                if (isFinishing()) {
                    return;
                }
                String token = getIntent().getStringExtra(StartGameFragment.INTNET_TOKEN);
                // commitAllowingStateLoss is used because the callback can come after the state is
                // saved, when a plain commit would throw.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_container, StartGameFragment.getInstance(token))
                        .commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void gotoGameHall(Intent intent) {
        startActivity(intent);
    }
}
