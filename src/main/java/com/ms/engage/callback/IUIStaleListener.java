/*
 * Notified that the UI for an int type is stale, optionally with a user object.
 */
package com.ms.engage.callback;

public interface IUIStaleListener {
    public void UIStale(int type);

    public void UIStale(int type, Object UserObject);
}
