/*
 * Abstract base for SMS-based registration objects. It holds the Android context, the client auth
 * key and a Handler, and lets callers set the phone number and password separately or together.
 * These protected fields are the only state subclasses share, and nothing here checks them for
 * null or empty values.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;

abstract class BaseSmsRegister {
    protected static final boolean DEBUG = false;
    protected Context mContext;
    protected ClientAuthKey mAuthKey;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the object, so
     * building one on a thread without a Looper throws.
     */
    protected Handler mHandler = new Handler();
    
    protected String mPhoneNumber;
    protected String mPassword;

    public BaseSmsRegister(Context context, ClientAuthKey authKey) {
        mContext = context;
        mAuthKey = authKey;
    }

    /**
     * 设置用户密码
     * @param pwd
     */
    public void setPassword(String pwd) {
        mPassword = pwd;
    }
    
    /**
     * 设置手机号码
     * @param mobile
     */
    public void setPhoneNumber(String mobile) {
        mPhoneNumber = mobile;
    }
    /**
     * 设置手机号码和密码
     * @param mobile
     * @param password
     */
    public void setPhoneNumberAndPassword(String mobile, String password) {
        mPhoneNumber = mobile;
        mPassword = password;
    }

    /**
     * Unchecked exception for a missing phone number or password; getMessage ignores any string
     * given to the constructor and always returns the fixed text below.
     */
    public static final class ParameterNotSetException extends RuntimeException {
        private static final long serialVersionUID = 3393988522223117682L;
        public ParameterNotSetException() {
            super();
        }
        public ParameterNotSetException(String str) {
            super(str);
        }
        @Override
		public String getMessage() {
            return "Parameter 'PhoneNumber' or 'Password' not set before call register";
        }
    }
    
    

}
