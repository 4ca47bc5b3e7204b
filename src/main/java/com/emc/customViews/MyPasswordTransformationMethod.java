/*
 * Masks a password field's text by showing each character as an asterisk.
 */
package com.emc.customViews;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Hides each character of a password field behind an asterisk.
 */
public class MyPasswordTransformationMethod extends PasswordTransformationMethod {

	@Override
	public CharSequence getTransformation(final CharSequence source, View view) {
		// The returned sequence reads source on every call, so it follows later edits of the
		// field's text.
		return new CharSequence() {
			@Override
			public int length() {
				// Length follows the real text, so cursor and selection positions still line up.
				return source.length();
			}

			@Override
			public char charAt(int index) {
				return '*';
			}

			@Override
			public CharSequence subSequence(int start, int end) {
				return source.subSequence(start, end);
			}
		};
	}
}
