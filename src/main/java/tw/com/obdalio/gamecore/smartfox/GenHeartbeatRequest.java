/*
 * Extension request named REQ_GEN_HEARTBEAT that is sent with an empty parameter object, a fresh
 * one on each call.
 */
package tw.com.obdalio.gamecore.smartfox;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class GenHeartbeatRequest extends SmartFoxRequest {

	public GenHeartbeatRequest() {
		super(REQ_GEN_HEARTBEAT);
	}

	@Override
	public ISFSObject getParameter() {
		//空參數
		return new SFSObject();
	}
}
