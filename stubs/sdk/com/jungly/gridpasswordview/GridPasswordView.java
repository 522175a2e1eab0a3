/*
 * Stand-in for the GridPasswordView library (com.jungly.gridpasswordview), which can't be had here: a
 * six-digit PIN field that reports each change and the full length.
 */
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class GridPasswordView extends EditText {

	public interface OnPasswordChangedListener {
		void onChanged(String psw);

		void onMaxLength(String psw);
	}

	private static final int LENGTH = 6;
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		setFilters(new InputFilter[] {new InputFilter.LengthFilter(LENGTH)});
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void afterTextChanged(Editable s) {
				if (listener == null) return;
				listener.onChanged(s.toString());
				if (s.length() == LENGTH) listener.onMaxLength(s.toString());
			}
		});
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	public void forceInputViewGetFocus() {
		requestFocus();
	}
}
