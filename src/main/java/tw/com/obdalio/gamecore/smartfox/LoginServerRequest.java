/*
 * Wraps account and password in a SmartFox LoginRequest instead of an extension request, so it
 * passes no request name and returns no parameter object.
 */
package tw.com.obdalio.gamecore.smartfox;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.LoginRequest;

public class LoginServerRequest extends SmartFoxRequest{

	private String account;
	private String pwd;

	public LoginServerRequest(String account, String password) {
		super(null);
		this.account=account;
		this.pwd=password;
	}

	@Override
	public IRequest newRequest() {
		return new LoginRequest(account, pwd);
	}

	@Override
	public ISFSObject getParameter() {
		return null;
	}

}
