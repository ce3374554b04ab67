package sfs2x.client.requests;

/**
 * Stands in for the SmartFox 2X client's LoginRequest (the client is not served): a user name and
 * password for the zone given at connect; the getters let the game-server stand-in read them.
 */
public class LoginRequest implements IRequest {

    private final String userName;
    private final String password;

    public LoginRequest(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
