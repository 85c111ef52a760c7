package com.ms.engage.tour;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A tour of several showcase steps shown one after another, each once dismissed. Progress is kept
 * under the sequence id, so a tour left half way goes on at the next step next time, and a
 * finished one is not shown again.
 */
public class MaterialShowcaseSequence implements IShowcaseListener {

    private final Activity activity;
    private final PrefsManager prefsManager;
    private final List<MaterialShowcaseView> steps = new ArrayList<>();
    private ShowcaseConfig config;
    private int sequencePosition = 0;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.prefsManager = new PrefsManager(activity, sequenceId);
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    /**
     * Adds a step around target, with content text, a dismiss button text, the text's gravity
     * and the room (in pixels) between target and circle.
     */
    public void addSequenceItem(View target, String content, String dismissText, int gravity, int shapePadding) {
        MaterialShowcaseView step = new MaterialShowcaseView(activity);
        step.setTarget(new ViewTarget(target));
        step.setContentText(content);
        step.setDismissText(dismissText);
        step.setContentGravity(gravity);
        step.setShapePadding(shapePadding);
        steps.add(step);
    }

    /** Shows the first step not yet seen; a finished tour shows nothing. */
    public void start() {
        int status = prefsManager.getSequenceStatus();
        if (status == PrefsManager.SEQUENCE_FINISHED) {
            return;
        }
        sequencePosition = Math.max(0, status);
        showNext();
    }

    private void showNext() {
        if (sequencePosition >= steps.size() || activity.isFinishing()) {
            if (sequencePosition >= steps.size()) {
                prefsManager.setSequenceStatus(PrefsManager.SEQUENCE_FINISHED);
            }
            return;
        }
        MaterialShowcaseView step = steps.get(sequencePosition);
        if (config != null) {
            step.setDelay(config.getDelay());
        }
        step.addShowcaseListener(this);
        step.show(activity);
    }

    @Override
    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
    }

    @Override
    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
        sequencePosition++;
        prefsManager.setSequenceStatus(sequencePosition < steps.size() ? sequencePosition : PrefsManager.SEQUENCE_FINISHED);
        showNext();
    }
}
