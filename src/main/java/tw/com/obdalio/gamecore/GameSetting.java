package tw.com.obdalio.gamecore;

import java.io.Serializable;

/**
 * What a game is launched with: the ticket, the account, the language and the sound setting.
 * Travels in the launch intent under "game_setting".
 */
public class GameSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    private GameTicket ticketInfo;
    private String account;
    private String language;
    private boolean isMute;

    public GameTicket getTicketInfo() {
        return ticketInfo;
    }

    public void setTicketInfo(GameTicket ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setIsMute(boolean isMute) {
        this.isMute = isMute;
    }
}
