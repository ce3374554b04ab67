// Stand-in for the live game modules 48 and 49 (separate game programs that can't be had here):
// their divider, which assets/mpsgame.json names.
package livegame;

import tw.com.obdalio.gamecore.MPSGameDivider;

/**
 * The 3-in-1 games (48, 49) in assets/mpsgame.json: one game screen for phone and net bets.
 */
public class LiveGameDivider extends MPSGameDivider {

    @Override
    protected Class getPhoneBetActivity() {
        return LiveGameActivity.class;
    }

    @Override
    protected Class getNetBetActivity() {
        return LiveGameActivity.class;
    }
}
