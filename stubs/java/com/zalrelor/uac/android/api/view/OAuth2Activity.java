/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): its authorization (consent) screen.
 * The stand-in's web service authorizes every app, so QikuAuth never opens it.
 */
package com.zalrelor.uac.android.api.view;

import android.app.Activity;

public class OAuth2Activity extends Activity {
}
