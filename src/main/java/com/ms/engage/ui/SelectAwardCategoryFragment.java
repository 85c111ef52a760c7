/*
 * Lists award or greeting categories and, for a chosen category, its sub-awards, so the user can
 * pick one inside an AwardCategoryListScreen host. The host's isGreeting flag picks which cached
 * list is shown, and setIsSubCategoryView switches between category and sub-award mode before the
 * next onResume. onResume rebuilds the adapter from Cache each time. Tapping a category asks the
 * host to load its sub-awards. In sub-award mode, one row is tracked in selectedSubIndex, and
 * handleSelected returns that choice to the caller and closes the host.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.model.AwardCategoryModel;
import com.ms.engage.model.AwardSubCategoryModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import ms.imfusion.collection.MModelVector;

public class SelectAwardCategoryFragment extends Fragment {

    EmptyRecyclerView categoryList;
    SwipeRefreshLayout swipeRefresh;
    AwardCategoryListScreen listScreen;
    private TextView emptyTextView;
    /**
     * Chooses what onResume shows: false shows categories, true shows the sub-awards of
     * selectedCategoryId.
     */
    Boolean isSubCategoryView = false;
    String selectedCategoryId;
    /**
     * Position of the chosen sub-award in the adapter list, or -1 for none; handleSelected acts
     * only when it is set.
     */
    int selectedSubIndex = -1;

    /**
     * Rebuilds the adapter on every resume, from the greeting or award cache according to the
     * host's isGreeting flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        AwardCategoryAdapter categoryAdapter = null;
        if (isSubCategoryView) {
            AwardSubCategoryAdapter adapter = null;
            if (((AwardCategoryListScreen) getActivity()).isGreeting) {
                // Needs both the cached list and a category id; otherwise no adapter is set and
                // the empty view shows.
                if (Cache.greetingCategoryList != null && selectedCategoryId != null) {
                    adapter = new AwardSubCategoryAdapter(Cache.greetingCategoryList.getElement(selectedCategoryId).subAwards);
                    categoryList.setAdapter(adapter);
                    listScreen.updateTitleView(getString(R.string.str_select_greeting));
                }
            } else {
                if (Cache.awardCategoryList != null && selectedCategoryId != null) {
                    adapter = new AwardSubCategoryAdapter(Cache.awardCategoryList.getElement(selectedCategoryId).subAwards);
                    categoryList.setAdapter(adapter);
                    listScreen.updateTitleView(getString(R.string.str_select_award));
                }
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            categoryList.setLayoutManager(layoutManager);
            if (((AwardCategoryListScreen) getActivity()).isGreeting) {
                emptyTextView.setText(getString(R.string.str_format_no_available,
                        getString(R.string.str_greeting)));
            } else {
                emptyTextView.setText(getString(R.string.no_awards_avaialable));
            }
            categoryList.setEmptyView(emptyTextView);
            listScreen.hideProgressBar();
            listScreen.hideProgressBar();
            // The select button starts disabled; binding the selected row enables it.
            listScreen.enableSelectBtn(false);
        } else {
            if (((AwardCategoryListScreen) getActivity()).isGreeting) {
                if (Cache.greetingCategoryList != null)
                    categoryAdapter = new AwardCategoryAdapter(Cache.greetingCategoryList);
            } else {
                if (Cache.awardCategoryList != null)
                    categoryAdapter = new AwardCategoryAdapter(Cache.awardCategoryList);
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            categoryList.setLayoutManager(layoutManager);
            // With no cached list, any earlier adapter stays in place.
            if (categoryAdapter != null) {
                categoryList.setAdapter(categoryAdapter);
            }

            emptyTextView.setText(getString(R.string.str_no_categories));
            categoryList.setEmptyView(emptyTextView);
            listScreen.hideProgressBar();
            // Ends a pull-to-refresh started through the host; sub-award mode does not stop it
            // here.
            swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * Returns the chosen sub-award id as "selAward" and its category id as "selCatAward", then
     * finishes the host; does nothing when there is no selection.
     */
    public void handleSelected() {
        if (selectedSubIndex != -1) {
            Intent intent;
            if (((AwardCategoryListScreen) getActivity()).isGreeting) {
                intent = new Intent();
                intent.putExtra("selAward", Cache.greetingCategoryList.getElement(selectedCategoryId).subAwards.get(selectedSubIndex).id);
                intent.putExtra("selCatAward", selectedCategoryId);
            } else {
                intent = new Intent();
                intent.putExtra("selAward", Cache.awardCategoryList.getElement(selectedCategoryId).subAwards.get(selectedSubIndex).id);
                intent.putExtra("selCatAward", selectedCategoryId);
            }
            getActivity().setResult(Activity.RESULT_OK, intent);
            ((BaseActivity)getActivity()).isActivityPerformed = true;
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        // Sets up the views and the host link that onResume and both adapters use, so it must run
        // before onResume.
        View v = inflater.inflate(R.layout.fragment_select_award_category, null, false);
        categoryList = (EmptyRecyclerView) v.findViewById(R.id.select_award_category_list);
        categoryList.addItemDecoration(
                new SimpleDividerItemDecoration(
                        getActivity()
                )
        );
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_view);
        // The host must be an AwardCategoryListScreen, and it also receives refresh events.
        listScreen = (AwardCategoryListScreen) getActivity();
        swipeRefresh.setOnRefreshListener(listScreen);
        emptyTextView = (TextView) v.findViewById(R.id.emptyView);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefresh, getContext());
        return v;
    }

    /**
     * Takes effect at the next onResume; selectedSubIndex is not reset here.
     */
    public void setIsSubCategoryView(boolean isSubCategoryView, String selectedCategoryId) {
        this.isSubCategoryView = isSubCategoryView;
        this.selectedCategoryId = selectedCategoryId;
    }

    /**
     * Category rows; a tap asks the host to load the sub-awards for that category's id.
     */
    class AwardCategoryAdapter extends RecyclerView.Adapter<AwardCategoryAdapter.ViewHolder> {
        MModelVector<AwardCategoryModel> items;

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;

            public ViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.name);
                itemView.setOnClickListener(v -> {
                    // getAdapterPosition gives the row's position at click time rather than at
                    // bind time.
                    listScreen.requestSubCategory(items.get(getAdapterPosition()).id);
                });
            }
        }

        AwardCategoryAdapter(MModelVector<AwardCategoryModel> items) {
            this.items = items;
        }

        @Override
        public AwardCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_award_category_item, parent, false);
            return (new AwardCategoryAdapter.ViewHolder(view));
        }


        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.nameText.setText(items.get(position).name);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Single-choice sub-award rows showing image, description and points, with a check mark on
     * selectedSubIndex.
     */
    private class AwardSubCategoryAdapter extends RecyclerView.Adapter<AwardSubCategoryAdapter.ViewHolder> {
        MModelVector<AwardSubCategoryModel> items;

        AwardSubCategoryAdapter(MModelVector<AwardSubCategoryModel> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public AwardSubCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_award_sub_category_item, parent, false);
            return (new AwardSubCategoryAdapter.ViewHolder(view));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            String imageUrl = items.get(position).getAttachment_url();

            holder.nameText.setText(items.get(position).name);

            String desc = items.get(position).description;
            // Preselection: while nothing is selected, the first bound row whose id equals the
            // host's selSubCat becomes selected, so it never overrides a user tap.
            if (selectedSubIndex == -1) {
                if (items.get(position).id.equals(listScreen.selSubCat)) {
                    selectedSubIndex = position;
                }
            }
            if (desc != null && !desc.isEmpty()) {
                holder.descriptionText.setText(desc);
                holder.descriptionText.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionText.setVisibility(View.GONE);
            }
            if (!((AwardCategoryListScreen) getActivity()).isGreeting) {
                String rewardPoints = items.get(position).rewardPoints;
                // Reward points are shown only for awards, only when non-empty, and only when
                // enabled in configuration.
                if(rewardPoints != null && !rewardPoints.isEmpty() && ConfigurationCache.enableRewardPoints){
                    holder.rewardPointsLayout.setVisibility(View.VISIBLE);
                    String points= String.format(getString(R.string.str_reward_point_fromated), rewardPoints);
                    ((TextView)holder.rewardPointsLayout.findViewById(R.id.reward_points)).setText(points);
                }else
                    holder.rewardPointsLayout.setVisibility(View.GONE);
            } else {
                holder.rewardPointsLayout.setVisibility(View.GONE);
            }

            // Gamification points are shown for awards when the global flag is set.
            if (!((AwardCategoryListScreen) getActivity()).isGreeting && Constants.showGamificationPoints) {
                holder.pointsLayout.setVisibility(View.VISIBLE);
                String points= String.format(getString(R.string.str_gamification_point_fromated), items.get(position).getPoints());
                ((TextView)holder.pointsLayout.findViewById(R.id.points)).setText(points);
            } else {
                holder.pointsLayout.setVisibility(View.GONE);
            }

            if (imageUrl != null) {
                // Spaces are percent-encoded, e.g. "my award.png" becomes "my%20award.png"; other
                // characters are left as they are.
                imageUrl = imageUrl.replaceAll(" ", "%20");
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(ImageRequest.fromUri(imageUrl))
                        .setOldController(holder.image.getController()).setAutoPlayAnimations(true).build();
                if (controller != null) {
                    holder.image.setController(controller);
                }
            } else {
                // Clears any image left over from a recycled row.
                holder.image.setImageURI(Uri.EMPTY);
            }


            // Check visibility is set on every bind, because row views are recycled.
            if (selectedSubIndex == position) {
                holder.checkView.setVisibility(View.VISIBLE);
                listScreen.enableSelectBtn(true);
            } else {
                holder.checkView.setVisibility(View.INVISIBLE);
            }

            holder.itemView.setOnClickListener( v -> {
                // The position is captured at bind time; notifyDataSetChanged rebinds all rows so
                // that only the new row shows the check.
                selectedSubIndex = position;
                notifyDataSetChanged();
            });

        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            LinearLayout pointsLayout;
            TextView descriptionText;
            SimpleDraweeView image;
            View checkView;
            LinearLayout rewardPointsLayout;


            public ViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.name);
                image = (SimpleDraweeView) itemView.findViewById(R.id.image);
                pointsLayout = (LinearLayout) itemView.findViewById(R.id.points_layout);
                descriptionText = (TextView) itemView.findViewById(R.id.description);
                checkView = itemView.findViewById(R.id.check);
                rewardPointsLayout= (LinearLayout) itemView.findViewById(R.id.reward_points_layout);

            }
        }
    }
}
