/*
 * Lets an implementer handle an Android Message on the UI side.
 */
package com.ms.engage.callback;

import android.os.Message;

public interface IUIHandlerListener 
{
	void handleUI(Message msg);
}
