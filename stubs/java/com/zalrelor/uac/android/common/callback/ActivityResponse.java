/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): carries an IActivityResponse to a
 * screen in an Intent.
 */
package com.zalrelor.uac.android.common.callback;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityResponse implements Parcelable {

	private final IActivityResponse response;

	public ActivityResponse(IActivityResponse response) {
		this.response = response;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStrongBinder((IActivityResponse.Stub) response);
	}
}
