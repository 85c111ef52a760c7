package com.ms.engage.tour;

import android.app.Activity;
import android.os.Bundle;

import com.ms.engage.R;

/**
 * The app tour, shown after the first sign-in (extra "from_login", answered with RESULT_OK when
 * done) and from the settings; with extra "fromReminder" it is the tour of reminders instead.
 * Slides fade and shrink as they leave. Finishing or leaving the app tour marks it as seen
 * ("app_tour" in {@link PrefsManager}), so sign-in does not show it again.
 */
public class AppIntroAnimation extends AppIntro {

    private static final String APP_TOUR_ID = "app_tour";

    private static final int[] TOUR_HEADERS = {R.string.app_intro_header_1, R.string.app_intro_header_2,
            R.string.app_intro_header_3, R.string.app_intro_header_4};
    private static final int[] TOUR_TEXTS = {R.string.app_intro_desc_1, R.string.app_intro_desc_2,
            R.string.app_intro_desc_3, R.string.app_intro_desc_4};
    private static final int[] REMINDER_IMAGES = {R.drawable.reminder_intro_1, R.drawable.reminder_intro_2,
            R.drawable.reminder_intro_3};

    private boolean fromReminder;

    @Override
    protected void init(Bundle savedInstanceState) {
        fromReminder = getIntent() != null && getIntent().getBooleanExtra("fromReminder", false);
        if (fromReminder) {
            for (int image : REMINDER_IMAGES) {
                addSlide(ReminderIntroSlide.newInstance(image));
            }
        } else {
            for (int i = 0; i < TOUR_HEADERS.length; i++) {
                addSlide(SampleSlide.newInstance(R.layout.app_intro_slide, TOUR_TEXTS[i], -1, TOUR_HEADERS[i]));
            }
        }
        pager.setPageTransformer(false, (page, position) -> {
            // The leaving slide fades and shrinks a little; the coming one slides in.
            if (position <= -1f || position >= 1f) {
                page.setAlpha(0f);
            } else if (position <= 0f) {
                page.setAlpha(1f + position);
                float scale = 0.85f + 0.15f * (1f + position);
                page.setScaleX(scale);
                page.setScaleY(scale);
            } else {
                page.setAlpha(1f);
                page.setScaleX(1f);
                page.setScaleY(1f);
            }
        });
    }

    @Override
    protected void onDonePressed() {
        finishTour();
    }

    @Override
    protected void onSkipPressed() {
        finishTour();
    }

    private void finishTour() {
        if (!fromReminder) {
            new PrefsManager(this, APP_TOUR_ID).setSequenceStatus(PrefsManager.SEQUENCE_FINISHED);
        }
        isActivityPerformed = true;
        setResult(Activity.RESULT_OK);
        finish();
    }
}
