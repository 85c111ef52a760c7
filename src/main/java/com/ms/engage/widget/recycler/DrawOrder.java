/*
 * Choices for whether sticky headers are painted above or below the list items.
 */
package com.ms.engage.widget.recycler;

public enum DrawOrder {
    OverItems,
    UnderItems
}
