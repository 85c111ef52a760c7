package com.ms.engage.widget.menudrawer;

/** The screen edge a {@link MenuDrawer}'s menu slides in from (LEFT when attach names none). */
public enum Position {
    LEFT,
    RIGHT
}
