/*
 * Stand-in for the 360 app-store update library (com.qihoo.appstore.updatelib): the update a check
 * reports. Parcelable, so it survives the intent that opens the update screen.
 */
package com.qihoo.appstore.updatelib;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {

	public boolean isNewVersion;
	public boolean isPatchUpdate;
	public String versionName;
	/** Where doUpdate downloads the new package from. */
	public String downloadUrl;

	public AppInfo() {
	}

	private AppInfo(Parcel in) {
		isNewVersion = in.readInt() != 0;
		isPatchUpdate = in.readInt() != 0;
		versionName = in.readString();
		downloadUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(isNewVersion ? 1 : 0);
		out.writeInt(isPatchUpdate ? 1 : 0);
		out.writeString(versionName);
		out.writeString(downloadUrl);
	}

	public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
		@Override
		public AppInfo createFromParcel(Parcel in) {
			return new AppInfo(in);
		}

		@Override
		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
	};
}
