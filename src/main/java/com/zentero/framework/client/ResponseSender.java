/*
 * Declares the package-private callbacks a request uses to report start, request and response
 * progress, retries, success, failure, cancellation and finish, plus processResponse, which turns
 * headers and an entity into an object.
 */
package com.zentero.framework.client;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

interface ResponseSender {

	public void sendCancelMessage();

	public void sendFailedMessage(int i);

	public void sendFinishMessage();

	public void sendRequestProgressMessage(int i, int j);

	public void sendResponseProgressMessage(int i, int j);

	public void sendRetryMessage(int i, Exception exception);

	public void sendStartMessage();

	public void sendSuccessMessage(Header aheader[], Object obj);

	public Object processResponse(Header aheader[], HttpEntity httpentity);
}
