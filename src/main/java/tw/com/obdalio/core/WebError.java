/*
 * Passes message and code unchanged to the library WebError constructor.
 */
package tw.com.obdalio.core;

public class WebError extends com.pelviria.networklibs.WebError {

    public WebError(String errorMessage, int errorCode) {
        super(errorMessage, errorCode);
    }
    
}
