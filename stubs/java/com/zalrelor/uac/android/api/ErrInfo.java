/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android, a device sign-in service that can't be
 * had): the error of an account call, a result code and its message.
 */
package com.zalrelor.uac.android.api;

public class ErrInfo {

	private final int error;
	private final String message;

	public ErrInfo(int error) {
		this(error, "");
	}

	public ErrInfo(int error, String message) {
		this.error = error;
		this.message = message;
	}

	public int getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return error + ":" + message;
	}
}
