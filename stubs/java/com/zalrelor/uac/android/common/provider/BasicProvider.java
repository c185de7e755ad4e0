/*
 * Stand-in for the Qiku account SDK (com.zalrelor.uac.android): base of the account stores.
 */
package com.zalrelor.uac.android.common.provider;

public abstract class BasicProvider implements Provider {
}
