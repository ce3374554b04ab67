// Stand-in for the Unity player activity that runs a downloaded slot game (Unity is a whole
// engine and can't be had here). It takes the launch GameHallActivity.startUnityGame makes and
// shows what it got: the slot id and the host blocks (the game ticket as JSON).
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Unity player stand-in\nslot " + getIntent().getIntExtra("INTENT_INT_SLOT_ID", -1)
                + "\n" + getIntent().getStringExtra("INTENT_STRING_HOST_BLOCKS"));
        setContentView(text);
    }
}
