/*
 * Fragment for one intro slide that inflates a fixed layout and, when given a drawable resource
 * id, shows it as the placeholder image of a Fresco drawee view. newInstance stores the id in the
 * arguments bundle, onCreate copies it into a field, and onCreateView applies it after inflating.
 * Keeping the id in the arguments lets it come back when the system recreates the fragment.
 */
package com.ms.engage.tour;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;

public class ReminderIntroSlide extends Fragment {

    /**
     * -1 means no image: it stays -1 when the arguments or the key are absent, and onCreateView
     * then leaves the drawee view untouched.
     */
    private int imageResId = -1;

    public ReminderIntroSlide() {
        // Required empty public constructor
    }

    public static ReminderIntroSlide newInstance(int imgResId) {
        ReminderIntroSlide reminderIntroSlide = new ReminderIntroSlide();

        Bundle bundle = new Bundle();
        bundle.putInt("imageResource", imgResId);
        reminderIntroSlide.setArguments(bundle);

        return reminderIntroSlide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            if (getArguments().containsKey("imageResource")) {
                imageResId = getArguments().getInt("imageResource");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        view = inflater.inflate(R.layout.reminder_slide, container, false);

        if (imageResId != -1 && view.findViewById(R.id.inroImage) != null) {
            SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.inroImage);
            // Any failure while loading the drawable or setting the hierarchy is swallowed, so the
            // slide still shows, only without the image.
            try {
                Drawable drawable = ContextCompat.getDrawable(getContext(), imageResId);
                GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
                hierarchy.setPlaceholderImage(drawable);
            } catch (Throwable throwable) {
                // ignore
            }
        }

        return view;
    }
}
