/*
 * Generic tour slide fragment that inflates a layout chosen by the caller and can fill in a
 * description text, an image and a header text. Each newInstance overload puts only the ids it
 * receives into the arguments bundle. onCreate copies each key that is present into its field.
 * onCreateView then applies each id that is not -1 and whose target view exists in the inflated
 * layout. Views are found by fixed ids, so a layout without one of them just skips that part.
 */
package com.ms.engage.tour;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.R;

public class SampleSlide extends Fragment {

    /**
     * -1 marks the three optional ids as not given. layoutResId starts at 0 and has no such check,
     * but every newInstance overload sets it.
     */
    private int layoutResId,stringResId = -1,imageResId = -1,headerNameResId = -1;

    public SampleSlide() {
        // Required empty public constructor
    }

    public static SampleSlide newInstance(int layoutResId) {
        SampleSlide sampleSlide = new SampleSlide();

        Bundle bundle = new Bundle();
        bundle.putInt("layoutResId", layoutResId);
        sampleSlide.setArguments(bundle);

        return sampleSlide;
    }

    /**
     * Example: newInstance(layout, text) leaves imageResId and headerNameResId at -1, so
     * onCreateView sets only the description.
     */
    public static SampleSlide newInstance(int layoutResId, int stringResId) {
        SampleSlide sampleSlide = new SampleSlide();

        Bundle bundle = new Bundle();
        bundle.putInt("layoutResId", layoutResId);
        bundle.putInt("stringresID", stringResId);
        sampleSlide.setArguments(bundle);

        return sampleSlide;
    }

    public static SampleSlide newInstance(int layoutResId, int stringResId, int imgResId, int headerNameResId) {
        SampleSlide sampleSlide = new SampleSlide();

        Bundle bundle = new Bundle();
        bundle.putInt("layoutResId", layoutResId);
        bundle.putInt("stringresID", stringResId);
        bundle.putInt("imageResource", imgResId);
        bundle.putInt("headerName", headerNameResId);
        sampleSlide.setArguments(bundle);

        return sampleSlide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("layoutResId")) {
                layoutResId = getArguments().getInt("layoutResId");
            }
            if (getArguments().containsKey("stringresID")) {
                stringResId = getArguments().getInt("stringresID");
            }
            if (getArguments().containsKey("imageResource")) {
                imageResId = getArguments().getInt("imageResource");
            }
            if (getArguments().containsKey("headerName")) {
                headerNameResId = getArguments().getInt("headerName");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        // attachToRoot is false because the fragment machinery adds the returned view itself. The
        // container only supplies the layout parameters.
        view = inflater.inflate(layoutResId, container, false);
        if (stringResId != -1 && view.findViewById(R.id.msg_desc_id) != null) {
            TextView textView = (TextView) view.findViewById(R.id.msg_desc_id);

            textView.setText(stringResId);
        }

        // The image goes straight into a plain ImageView, and unlike ReminderIntroSlide no
        // exception from loading it is caught here.
        if (imageResId != -1 && view.findViewById(R.id.inroImage) != null) {
            ImageView draweeView = (ImageView) view.findViewById(R.id.inroImage);
            Drawable drawable = ContextCompat.getDrawable(getContext(), imageResId);
            draweeView.setImageDrawable(drawable);
        }
        if (headerNameResId != -1 && view.findViewById(R.id.inroHeaderName) != null) {
            TextView draweeView = (TextView) view.findViewById(R.id.inroHeaderName);
            // getString turns the resource id into text before it is set.
            draweeView.setText(getString(headerNameResId));
        }
        return view;
    }
}
