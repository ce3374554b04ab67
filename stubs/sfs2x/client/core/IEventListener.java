package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

/**
 * Stands in for the SmartFox 2X client's event listener interface (the client is not served).
 */
public interface IEventListener {

    void dispatch(BaseEvent event) throws SFSException;
}
