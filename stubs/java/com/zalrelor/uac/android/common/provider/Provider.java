/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): where the device account is kept.
 */
package com.zalrelor.uac.android.common.provider;

import android.os.Bundle;

public interface Provider {

	RTKTEntity getRTKT();

	boolean putRTKT(RTKTEntity entity);

	boolean putUserInfo(String uid, Bundle userInfo);

	Bundle getUserInfo(String uid);
}
