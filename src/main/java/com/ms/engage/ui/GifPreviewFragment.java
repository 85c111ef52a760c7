/*
 * Shows a preview of one chosen GIF inside `GifListActivity`. `getInstance` stores the captured
 * list in the arguments. On its first `onCreateView` only, the fragment reads that list back,
 * takes the first item and has Fresco load its `sdcardPath`. The image is fit to the view and
 * animates on its own, with `GifPreviewImageListener` receiving load events. The attribution label
 * is set from an HTML string resource.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;

import java.util.ArrayList;

public class GifPreviewFragment extends Fragment {
    /**
     * Starts empty and is replaced by the list from the arguments when they exist.
     */
    private ArrayList<CustomGalleryItem> capturedList = new ArrayList<>();
    private SimpleDraweeView previewImage;
    private GifListActivity gifActivity;

    View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Built once and kept, so returning to this fragment does not reload the GIF.
        if(rootView ==null) {
            rootView = inflater.inflate(R.layout.gif_preview, container, false);
            previewImage = (SimpleDraweeView) rootView.findViewById(R.id.priview_img);
            TextView textView = (TextView) rootView.findViewById(R.id.tenor_icon);
            // Reads the string through the host activity, so the fragment must be attached here.
            textView.setText(KUtility.INSTANCE.fromHtml(getGifActivity().getString(R.string.str_powered_by_tenor)));

            Bundle args = getArguments();
            if (args != null) {
                capturedList = (ArrayList<CustomGalleryItem>) args.getSerializable("captured_list");
            }

            // The list must hold at least one item; only the first is previewed.
            CustomGalleryItem gifItem = capturedList.get(0);

            GenericDraweeHierarchy hierarchy =
                    new GenericDraweeHierarchyBuilder(getResources())
                            .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)

                            .build();
            GifPreviewImageListener gifListener = new GifPreviewImageListener(this);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(gifItem.sdcardPath)
                    .setControllerListener(gifListener)
                    .setAutoPlayAnimations(true)
                    .build();
            previewImage.setHierarchy(hierarchy);
            previewImage.setController(controller);

        }

        return rootView ;
    }

    /**
     * Caches the host cast to `GifListActivity` after the first call.
     */
    private GifListActivity getGifActivity() {
        if(gifActivity ==null) {
            gifActivity = (GifListActivity) getActivity();
        }
        return gifActivity;
    }

    /**
     * The list is stored as a serializable argument, so its items must be serializable to survive
     * being saved with the fragment.
     */
    public static GifPreviewFragment getInstance(ArrayList<CustomGalleryItem> capturedList) {
        GifPreviewFragment gifPreviewFragment = new GifPreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("captured_list", capturedList);
        gifPreviewFragment.setArguments(args);
        return gifPreviewFragment;
    }
}
