/*
 * Fetches a game ticket in two steps: a background line-selection task, then a web request sent
 * through WebEngine with this manager as its listener. The web callbacks clear the pending retry
 * entry and report to the listener saved by the latest requestTicket call, as a web failure, a
 * non-success status, or a ticket parsed from the response. The last parsed ticket is kept until
 * the mediator broadcasts EVENT_LOGOUT.
 */
package tw.com.obdalio.manager;

import android.os.AsyncTask;
import android.os.Bundle;

import com.pelviria.ghapimodel.GameTicket;
import com.pelviria.ghapimodel.HttpConfig;
import com.pelviria.ghapimodel.LineSelectTask;
import com.pelviria.ghapimodel.MobileTicketWebService;
import com.pelviria.ghapimodel.TicketInfoModel;
import com.pelviria.loginmanager.LoginManager;
import com.pelviria.networklibs.WebEngine;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebServiceListener;
import com.pelviria.utillibs.logger.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class GameTicketManager implements AppManagerCenter.ManagerObserver,
        WebServiceListener<GameTicket> {

    private CenterMediator mediator;
    private String ticket;
    private RetryEntry mRetryEntry;

    private TicketRequestListener mListener;

    private int lastMachineType;

    protected GameTicketManager(CenterMediator mediator) {
        this.mediator = mediator;
    }

    public static GameTicketManager getInstance() {
        return AppManagerCenter.getInstance().getGameTickeyManager();
    }

    @Override
    public void receiveNotify(String notifyType, Bundle extra) {
        if (notifyType.equals("EVENT_LOGOUT")) {
            ticket = null;
        }
    }

    public void requestTicket(TicketRequestListener listener, final int gameType, int machineType) throws LoginManager.LogoutException {
        // Drops any request WebEngine still holds for this manager before starting a new one.
        WebEngine.getInstance().cancelRequest(this);
        // Without a session id the listener is told at once with code 200 and nothing is sent; the
        // saved listener, machine type and retry entry stay as they were.
        if (HttpConfig.SessionId == null) {
            listener.onRequestTicketWebFailed(new WebError("No Session", 200));
            return;
        }
        // A retry entry is made only when none is pending; both response callbacks set it back to
        // null.
        if (mRetryEntry == null) {
            mRetryEntry = new RetryEntry(gameType, machineType);
        }
        mListener = listener;
        // onPostExecute reads this field rather than the parameter, so if a second call lands
        // before the first background step ends, both requests carry the second machine type.
        lastMachineType = machineType;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Errors from line selection are only printed, so the ticket request below is
                // still sent.
                try {
                    LineSelectTask task = new LineSelectTask();
                    task.startGameLineSelect();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                MobileTicketWebService request = new MobileTicketWebService(GameTicketManager.this, gameType, lastMachineType);
                WebEngine.getInstance().request(request, GameTicketManager.this);
            }
        }.execute();
    }

    public void requestMpsGameTicket(TicketRequestListener listener, final int gameType, int machineType) throws IllegalArgumentException, LoginManager.LogoutException {
        requestTicket(listener, gameType, machineType);
    }

    @Override
    public void onRequestSuccess(GameTicket response) {
        // A null response goes through the failure path, reaching the listener as a web error with
        // code 200.
        if (response == null) {
            onRequestFailed(new WebError("No response", 200));
            return;
        }
        mRetryEntry = null;
        // Status code 0000 marks success; any other code goes to onRequestTicketStatusFailed with
        // the raw response.
        if (!"0000".equals(response.getStatusCode())) {

            if (mListener != null) {
                mListener.onRequestTicketStatusFailed(response);
            }
        } else {
            Logger.i("gsInfo = " + response.getGameServerInfo());

            ticket = parseTicket(response);
            mListener.onRequestTicketSuccess(response, ticket);
        }
    }

    private String parseTicket(GameTicket response) {
        // Builds the ticket from the response, HttpConfig.uid and the machine type of the latest
        // request, with the language fixed to EN and the game type taken from the response.
        TicketInfoModel infoModel =
                new TicketInfoModel(response, HttpConfig.uid, lastMachineType, "EN");
        infoModel.setGameType(response.getGameType());
        return infoModel.parseTicket();
    }

    @Override
    public void onRequestFailed(WebError error) {
        mRetryEntry = null;

        mListener.onRequestTicketWebFailed(error);
    }

    public interface TicketRequestListener {
        void onRequestTicketWebFailed(WebError error);
        void onRequestTicketStatusFailed(GameTicket webResponse);
        void onRequestTicketSuccess(GameTicket response, String ticket);
    }

    private static class RetryEntry {
        private static final int MAX_RETRY_TIMES = 1;
        private int gameType;
        private int machineType;
        private int retryTimes;

        public RetryEntry(int gameType, int machineType) {
            this.gameType = gameType;
            this.machineType = machineType;
        }

        public void setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
        }
    }
}
