/*
 * An EditText whose right compound drawable acts as a clear button. The constructor takes that
 * drawable, or the platform clear icon sized to one line, and hides it. A text watcher and the
 * focus listener then show it only while the field has focus and text. onTouchEvent clears the
 * text and notifies the listener when a touch is released over the icon's horizontal band.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有文字时右侧显示清除图标，点击图标清空文字。
 * The icon is the right drawable given in the layout, or the platform clear icon when none is set.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener {

    /**
     * 文字被清除按钮清空时回调
     */
    public interface ClearTextListener {
        void onTextClear();
    }

    private Drawable clearDrawable;
    private ClearTextListener clearTextListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 is the right drawable; drawables declared in the layout are already applied by
        // the super constructor at this point.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            // The fallback icon needs explicit bounds because setCompoundDrawables, used below,
            // relies on them; a square one line high matches the text.
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            clearDrawable.setBounds(0, 0, getLineHeight(), getLineHeight());
        }
        setClearIconVisible(false);
        // The view registers itself here, so a caller that sets another OnFocusChangeListener
        // replaces this one and the icon stops following focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setClearTextListener(ClearTextListener listener) {
        this.clearTextListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch released over the icon clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit test checks only x, against the band between the end of the text area and
            // the start of the plain right padding. Total right padding includes the icon and its
            // padding. For example, with width 300, total right padding 60 and padding 10, any x
            // between 240 and 290 clears the text.
            boolean onIcon = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (onIcon) {
                // setText fires onTextChanged, which hides the icon again because the length is
                // now 0.
                setText("");
                if (clearTextListener != null) {
                    clearTextListener.onTextClear();
                }
            }
        }
        // The event is always passed on, so the normal cursor and focus handling still runs after
        // a clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    /**
     * 显示或隐藏清除图标，其余三边的图标保持不变
     */
    public void setClearIconVisible(boolean visible) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so only slot 2
        // is swapped.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }
}
