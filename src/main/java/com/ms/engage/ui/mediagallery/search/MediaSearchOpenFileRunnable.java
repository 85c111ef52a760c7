/*
 * Runnable that passes MAToast the adapter's activity and the opening-file string with the short
 * duration; that activity supplies both the context and the text.
 */
package com.ms.engage.ui.mediagallery.search;

import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.widget.MAToast;

final class MediaSearchOpenFileRunnable implements Runnable {
    final MediaSearchAdapter adapter;

    MediaSearchOpenFileRunnable(MediaSearchAdapter mediaSearchAdapter) {
        this.adapter = mediaSearchAdapter;
    }

    @Override
    public final void run() {
        MAToast.makeText(this.adapter.getActivity(), this.adapter.getActivity().getString(R.string.str_opening_file), Toast.LENGTH_SHORT);
    }
}
