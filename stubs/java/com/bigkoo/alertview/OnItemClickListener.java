package com.bigkoo.alertview;

/**
 * Stand-in for the AlertView library's click listener (not served by any registry).
 * {@code o} is the AlertView, {@code position} the button: {@link AlertView#CANCELPOSITION} for
 * cancel, then the destructive buttons and the other buttons in order from 0.
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
