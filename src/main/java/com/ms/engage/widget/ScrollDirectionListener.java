/*
 * Callback interface with three no-argument notifications: scrolling down, scrolling up, and
 * scrolling completed.
 */
package com.ms.engage.widget;

public interface ScrollDirectionListener 
{
    public void onScrollDown();
    public void onScrollUp();
    public void onScrollCompleted();
}
