/*
 * Callback interface with one method, setHeaderDecorator, taking no arguments.
 */
package com.ms.engage.ui;

public interface DecorationCallBack {
    void setHeaderDecorator();
}
