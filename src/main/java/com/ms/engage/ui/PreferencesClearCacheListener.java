/*
 * Clears cached wiki posts when confirmed from PreferencesFragment's clear dialog. It empties both
 * in-memory post lists in Cache, deletes PostTable's records through a writable database, and
 * restores the root wiki. Only then does it dismiss the dialog and show a short confirmation
 * toast.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.Toast;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.PostTable;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

class PreferencesClearCacheListener implements View.OnClickListener {
    final PreferencesFragment fragment;

    PreferencesClearCacheListener(PreferencesFragment preferencesFragment) {
        this.fragment = preferencesFragment;
    }

    @Override
    public void onClick(View view) {
        Cache.masterPostList.clear();
        Cache.masterPostListProject.clear();
        PostTable.deleteRecord((new DBManager(this.fragment.getParentActivity().getApplicationContext())).getWritableDatabase());
        Utility.restoreRootWiki(this.fragment.getParentActivity());
        fragment.clearWikisDialog.dismiss();
        MAToast.makeText(this.fragment.activity, this.fragment.getString(R.string.str_cleared_cached_wikis), Toast.LENGTH_SHORT);
    }
}
