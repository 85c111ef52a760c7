/*
 * Pairs a message id and text with the callback to notify for it; getName returns null because the
 * model has no name.
 */
package com.ms.engage.model;

import com.ms.engage.callback.IGotIMPushCallback;

import ms.imfusion.model.MModel;

public class ChatRenderModel extends MModel {
    public String msg;
	public IGotIMPushCallback gotImListener;

	public ChatRenderModel(String id ){
		super(id);
	}

	public ChatRenderModel(String id, String msg, IGotIMPushCallback listener) {
		super(id);
		this.msg = msg;
		gotImListener = listener;
	}

	@Override
	public String getName() {
		return null;
	}
}
