/*
 * Callback with no arguments, invoked when filter text changes.
 */
package com.ms.engage.callback;

public interface OnFilterTextChange {
    void onFilterTextChange();
}
