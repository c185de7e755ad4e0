/*
 * Stand-in for the 360 alliance SDK's CommonUtils: its debug switch (read by SdkLog).
 */
package com.qihoo.alliance;

public class CommonUtils {

	public static boolean debug = false;
}
