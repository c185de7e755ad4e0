/*
 * Declares DialogShow, whose empty body does nothing with the given Activity.
 */
package com.ixsatra.game.star;

import android.app.Activity;

public class DialogUtils {

	public  void DialogShow(final Activity act) {
	}

}
