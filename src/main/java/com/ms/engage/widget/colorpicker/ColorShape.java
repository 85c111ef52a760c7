package com.ms.engage.widget.colorpicker;

/** The shape of the colour swatches. */
public enum ColorShape {
    SQUARE
}
