/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): the answer channel of its screens
 * (an AIDL interface in the SDK).
 */
package com.zalrelor.uac.android.common.callback;

import android.os.Binder;
import android.os.Bundle;

public interface IActivityResponse {

	void onCancel();

	void onError(int errCode, String errMsg);

	void onResult(Bundle data);

	abstract class Stub extends Binder implements IActivityResponse {
	}
}
