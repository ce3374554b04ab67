package com.smartfoxserver.v2.exceptions;

/**
 * Stands in for the SmartFoxServer 2X exception of the same name (the SmartFox 2X client is not
 * served): what IEventListener.dispatch may throw.
 */
public class SFSException extends Exception {

    public SFSException(String message) {
        super(message);
    }
}
