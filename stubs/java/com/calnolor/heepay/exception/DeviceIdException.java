/*
 * Stand-in for the heepay SDK's exception.DeviceIdException: no device id could be read.
 */
package com.calnolor.heepay.exception;

public class DeviceIdException extends Exception {

	public DeviceIdException() {
		super("no device id");
	}

	public DeviceIdException(String message) {
		super(message);
	}
}
