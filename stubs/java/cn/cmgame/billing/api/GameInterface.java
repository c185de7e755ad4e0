/*
 * Stand-in for China Mobile's game billing SDK (cn.cmgame.billing, native lib megjb).
 * doBilling answers failed and exit answers cancel, unless a test's own call sets another answer.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;

public class GameInterface {

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	/** 1 paid, 2 failed, 3 cancelled. */
	public static int nextBillingResult = 2;
	public static boolean confirmExit = false;
	public static Activity initializedActivity;
	public static String lastBillingIndex;

	public static void initializeApp(Activity activity) {
		initializedActivity = activity;
	}

	public static void doBilling(Context context, boolean useSms, boolean repeated,
			String billingIndex, String cpParam, IPayCallback callback) {
		lastBillingIndex = billingIndex;
		callback.onResult(nextBillingResult, billingIndex, null);
	}

	public static void exit(Context context, GameExitCallback callback) {
		if (confirmExit) {
			callback.onConfirmExit();
		} else {
			callback.onCancelExit();
		}
	}
}
