/*
 * Controls a scoreboard bar in the game hall: the constructor passes the container and board id to
 * ScoreboardController, sets the bar's stub layout and finds the user id and balance text views,
 * and the public methods then set the user id, balance, score title and the visibility of the
 * credit views.
 */
package tw.com.obdalio.showgirl.gamelist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import tw.com.obdalio.gameresource.controller.ScoreboardController;

import tw.com.obdalio.showgirl.R;

public class GameHallBarViewController extends ScoreboardController {

    private static final String DEFAULT_DISPLAY = "---";

    private TextView mUserView;
    private TextView mBalanceView;
    /**
     * Chooses which balance stream updateBalance accepts; it starts false, so only non-sport
     * balances show until setIsUpdateSportBalance(true) is called.
     */
    private boolean isUpdateSportBalance;

    public GameHallBarViewController(Context context, View container, int boardId) {
        super(context, container, boardId);
        setStub(R.layout.gamehall_board_stub);
        mUserView = (TextView) container.findViewById(R.id.gamehallBoardStub_userIdTextView);
        mBalanceView = (TextView) container.findViewById(R.id.gamehallBoardStub_balanceTextView);
    }

    public void updateUserDisplayID(String displayID) {
        if (mUserView != null) {
            mUserView.setText(displayID);
        }
    }

    /**
     * Drops updates whose isSport differs from isUpdateSportBalance; e.g. with the flag true,
     * updateBalance("100", false) leaves the text unchanged.
     */
    public void updateBalance(String balance, boolean isSport) {
        if (mBalanceView != null && isSport == isUpdateSportBalance) {
            mBalanceView.setText(balance);
        }
    }

    public void setIsUpdateSportBalance(boolean isSportBalance) {
        isUpdateSportBalance = isSportBalance;
    }

    public void resetView() {
        TextView titleView = (TextView) getChildView(R.id.gamehallBoardStub_scoreTitleTextView);
        titleView.setText(R.string.gamehall_board_score_title);
    }

    /**
     * Hiding uses GONE, so the title and balance views give up their layout space.
     */
    public void setCreditVisibility(boolean isVisible) {
        View titleView = getChildView(R.id.gamehallBoardStub_scoreTitleTextView);
        titleView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (mBalanceView != null) {
            mBalanceView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The placeholder stays until a matching updateBalance call replaces it.
     */
    public void resetBalance() {
        if (mBalanceView != null) {
            mBalanceView.setText(DEFAULT_DISPLAY);
        }
    }


}
