/*
 * Makes the Up button of the company news screen open CompanyInfoActivity showing its list, with a
 * slide-up animation, and passes all other menu items to CompanyNewsScreen.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.view.MenuItem;

import com.ms.engage.R;

public class CompanyNewsScreenAsLandingPage extends CompanyNewsScreen {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                isOverridePendingTransition = true;

                Intent iComNewMStr = new Intent(_instance.get(), CompanyInfoActivity.class);
                iComNewMStr.putExtra("from_side_navigation", false);
                iComNewMStr.putExtra("showList", true);
                // CLEAR_TOP finishes any activities above an existing CompanyInfoActivity in the
                // task, so that one is brought back to the top.
                iComNewMStr.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(iComNewMStr, 1);
                isActivityPerformed = true;
                // Must run right after starting the activity so the slide-up animation replaces
                // the default transition.
                overridePendingTransition(R.anim.slide_in_up,R.anim.stay);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
