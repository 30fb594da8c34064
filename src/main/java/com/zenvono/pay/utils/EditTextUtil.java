/*
 * Moves focus and the caret into an EditText, or switches it between editable and locked. Both
 * methods do nothing for null.
 */
package com.zenvono.pay.utils;

import android.widget.EditText;

/**
 * @Description: EditText工具类
 *
 */
public class EditTextUtil {
	
	/**
	 * 设置焦点在EditText的最后。如果editText为null则不进行任何执行
	 * @param et
	 */
	public static void focusEditText(EditText et){
		if (et!=null) {
			et.setFocusable(true);
			et.setFocusableInTouchMode(true);
			et.requestFocus();
            // Setting the selection at the text length puts the caret after the last character.
            et.setSelection(et.getText().length());
		}
	}
	
	/**
	 * 设置EditText是可编辑还是不可编辑。如果editText为null则不进行任何执行
	 * @param editText
	 * @param enabled
	 */
	public static void setEditTextEnabled(EditText editText, boolean enabled){
		if (editText!=null) {
			if (enabled) {//可编辑
				editText.setFocusable(true);
				editText.setEnabled(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
			}else {//不可编辑
				editText.setFocusable(false);
				editText.setEnabled(false);
				// Disabling also removes touch focusability, so the field cannot regain focus
				// until it is enabled again.
				editText.setFocusableInTouchMode(false);
			}
		}
	}
}
