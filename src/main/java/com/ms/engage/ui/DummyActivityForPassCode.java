package com.ms.engage.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Root of the fresh task that PasscodeScreen starts when the user backs out of the PIN prompt: it
 * closes at once, so the app goes to the background and the locked screens are gone.
 */
public class DummyActivityForPassCode extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
