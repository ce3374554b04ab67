package tw.com.obdalio.gameresource.adapter;

/**
 * The user info the screens show and check: name, balance, service phone and account state.
 */
public interface UserInfoAdapter {
    String getDisplayUserName();

    String getBalance();

    String getServicePhone();

    String getStatus();

    String getErrorKey();

    int getAccountStatus();

    void setAccountStatus(int accountStatus);
}
