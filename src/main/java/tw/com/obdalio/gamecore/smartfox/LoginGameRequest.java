/*
 * Game login extension request that sends each session ID under its own numbered key.
 */
package tw.com.obdalio.gamecore.smartfox;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class LoginGameRequest extends SmartFoxRequest{

	private String[] sessionIDArray;

	public LoginGameRequest(String[] sessionIDArray) {
		super(REQ_GAME_LOGIN);
		this.sessionIDArray = sessionIDArray;
	}

	@Override
	public ISFSObject getParameter() {
		ISFSObject sfsObject = new SFSObject();
		// A null array yields an empty object; for {"a","b"} the keys are sessionID0 and
		// sessionID1.
		if (sessionIDArray != null) {
			for (int i = 0; i < sessionIDArray.length; i++) {
				sfsObject.putUtfString("sessionID" + i, sessionIDArray[i]);
			}
		}
		return sfsObject;
	}

}
