/*
 * Subclass of BaseActivity that adds no members of its own.
 */
package com.ms.engage.ui;

public class EmptyActivity extends BaseActivity {
}
