package sfs2x.client.requests;

/**
 * Stands in for the SmartFox 2X client's request interface (the client is not served).
 */
public interface IRequest {
}
