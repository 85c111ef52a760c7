/*
 * Declares one callback, setHeaderDecorator, for types that apply a header decorator.
 */
package com.ms.engage.ui;

interface HeaderDecorable {
    void setHeaderDecorator();
}
