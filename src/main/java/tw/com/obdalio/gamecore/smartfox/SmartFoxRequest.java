/*
 * Base for outgoing SmartFox requests: a subclass gives a request name and a parameter object, and
 * newRequest wraps both in an ExtensionRequest. The constants hold the extension command names
 * passed to the constructor.
 */
package tw.com.obdalio.gamecore.smartfox;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;

public abstract class SmartFoxRequest {

	//to server request(send)
	public static final String REQ_GEN_HEARTBEAT = "GEN_HEARTBEAT";
	

	//register to game
	public static final String REQ_GAME_LOGIN = "gameLogin";

	//reset idle casino
	public static final String REQ_IDLE_RESET = "ba.resetIdleCasino";

    //default bet level request
    public static final String REQ_GS_BETLEVEL_DEFAULT = "ba.setBetLevel";

	//bet
	public static final String REQ_CONFIRM_BET = "ba.confirmBet";

	// user history
	public static final String REQ_UH_INIT_REQ = "ba.setUserTable";

    private String requestName;

	public SmartFoxRequest(String requestName) {
		this.requestName = requestName;
	}

	/**
	 *
	 * @return resquest name.
	 */
	public String getRequestName(){
		return this.requestName;
	}

	/**
	 *
	 * @return ISFSObject parameter.
	 */
	public abstract ISFSObject getParameter();

	/**
	 * A null or empty name yields null, so a subclass without a name, such as the server login,
	 * overrides this method.
	 */
	public IRequest newRequest() {
		if (this.requestName != null && !this.requestName.isEmpty()) {
			return new ExtensionRequest(this.requestName, getParameter());
		}
		return null;
	}

}
