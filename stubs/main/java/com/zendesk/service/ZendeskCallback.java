// Stand-in for the Zendesk SDK's ZendeskCallback: the answer to a request, given on the main thread.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse errorResponse);
}
