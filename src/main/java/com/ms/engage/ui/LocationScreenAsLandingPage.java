package com.ms.engage.ui;

import android.content.Intent;
import android.view.MenuItem;

import com.ms.engage.R;

/**
 * The locations page opened in place of the company pages list: Up opens that list instead of
 * going back, as CompanyNewsScreenAsLandingPage does for news.
 */
public class LocationScreenAsLandingPage extends LocationScreen {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			isOverridePendingTransition = true;
			Intent companyInfo = new Intent(_instance.get(), CompanyInfoActivity.class);
			companyInfo.putExtra("from_side_navigation", false);
			companyInfo.putExtra("showList", true);
			companyInfo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(companyInfo, 1);
			isActivityPerformed = true;
			overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
