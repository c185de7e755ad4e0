/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): the result of an account call.
 */
package com.zalrelor.uac.android.api;

import android.os.Bundle;

public interface OnResultListener {

	void onCancel();

	void onError(ErrInfo err);

	void onResult(Bundle result);
}
