package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 手机号输入框：输入满11位数字时通知可用，否则通知不可用。
 */
public class PhoneNumberEdit extends EditText {

	public static final int PHONE_LENGTH = 11;

	public interface PhoneInputWatcher {
		void onPhoneValid();

		void onPhoneInvalid();
	}

	public PhoneNumberEdit(Context context) {
		super(context);
		setSingleLine();
		setBackgroundDrawable(null);
	}

	public void setMaxLength(int length) {
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
	}

	public void setPhoneInputWatcher(final PhoneInputWatcher watcher) {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = s.toString().trim();
				if (phone.length() == PHONE_LENGTH && TextUtils.isDigitsOnly(phone)) {
					watcher.onPhoneValid();
				} else {
					watcher.onPhoneInvalid();
				}
			}
		});
	}
}
