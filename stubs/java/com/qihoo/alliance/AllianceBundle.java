/*
 * Stand-in for the 360 alliance SDK's AllianceBundle: what AllianceSdk.start found.
 */
package com.qihoo.alliance;

import java.util.ArrayList;
import java.util.List;

public class AllianceBundle {

	public List<AppInfo> appInfos = new ArrayList<AppInfo>();
}
