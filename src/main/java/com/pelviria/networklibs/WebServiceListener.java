/*
 * Outcome callback of a DefaultWWWService: the parsed result, or the WebError.
 */
package com.pelviria.networklibs;

public interface WebServiceListener<T> {

    void onRequestSuccess(T result);

    void onRequestFailed(WebError error);
}
