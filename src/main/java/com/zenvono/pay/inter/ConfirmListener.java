package com.zenvono.pay.inter;

/**
 * Declares the two outcomes, cancel or confirm, a prompt reports back.
 */
public interface ConfirmListener {
    void onCancel();
    void onConfirm();
}
