package com.velrotro.gpms365;

import android.content.Intent;

/**
 * The activity that hosts StartGameFragment: it opens the game hall the fragment's login built.
 */
public interface IMainActivity {
    void gotoGameHall(Intent intent);
}
