/*
 * Base for this package's RecyclerView holders. Subclasses bind an untyped item in onBind, and the
 * host Activity sits in the public context field, set directly or through setContext.
 */
package com.ms.engage.ui.autoVideo;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public Activity context;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBind(BaseViewHolder holder, Object object, int position);

    final public void setContext(Activity context) {
        this.context = context;
    }

}
