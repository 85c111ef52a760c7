package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;

/**
 * The signed-in user's own profile: the colleague profile of Engage.felixId, whose photo can be
 * changed from the info card (take a photo or choose one, done by MAChangePhotoScreen).
 */
public class SelfProfileView extends ColleagueProfileView {

    private static final int CHANGE_PHOTO = 1234;

    /** The take-photo / choose-photo dialog opened by the info card. */
    public Dialog subMenuDialog;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.ms.engage.R.id.take_photo_layout || id == com.ms.engage.R.id.choose_file_layout) {
            if (subMenuDialog != null && subMenuDialog.isShowing())
                subMenuDialog.dismiss();
            markActivityAsPerformed();
            startActivityForResult(new Intent(instance.get(), MAChangePhotoScreen.class), CHANGE_PHOTO);
            return;
        }
        if (id == com.ms.engage.R.id.option_cancel) {
            if (subMenuDialog != null && subMenuDialog.isShowing())
                subMenuDialog.dismiss();
            return;
        }
        super.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHANGE_PHOTO && resultCode == RESULT_OK) {
            EngageUser user = MAColleaguesCache.getColleague(felixId);
            if (user != null)
                colleague = user;
            ColleagueInfoFragment info = (ColleagueInfoFragment) getSupportFragmentManager().findFragmentByTag(ColleagueInfoFragment.TAG);
            if (info != null && info.getView() != null)
                info.refreshColleagueInfo();
        }
    }
}
