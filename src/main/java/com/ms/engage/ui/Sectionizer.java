/*
 * Gives the section heading under which a list item is grouped.
 */
package com.ms.engage.ui;

public interface Sectionizer<T> {

    String getSectionTitleForItem(T instance);
}
