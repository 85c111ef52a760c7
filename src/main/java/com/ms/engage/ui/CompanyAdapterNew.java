/*
 * Shows company pages in a RecyclerView and hands each row's binding to a BaseViewHolder subclass,
 * giving it the activity as context first. getItemViewType always returns PAGE_TYPE, so every row
 * is built as a CompanyPageViewHolder that also receives this adapter. Rows appear only when
 * viewMode is GRIDVIEW (1). In any other mode getItemCount reports zero, even when items holds
 * pages. items is the adapter's own list, refilled by the constructor and by setData.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Feed;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.ui.autoVideo.BaseViewHolder;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class CompanyAdapterNew extends RecyclerView.Adapter<BaseViewHolder>{

    private ArrayList<CompanyInfoModel> items = new ArrayList<>();
    public static int NEWS_TYPE = 1;
    public static int PAGE_TYPE = 2;
    private LayoutInflater inflater;
    public View.OnClickListener onclickListnr;
    private final SoftReference<CompanyInfoActivity> activityRef;
    /**
     * Overwritten by the constructor's last argument. That value decides whether any rows are
     * shown.
     */
    private int viewMode = LISTVIEW;
    private static final int LISTVIEW = 0;
    private static final int GRIDVIEW = 1;

    protected boolean isProjectPage = false;
    public CompanyAdapterNew(CompanyInfoActivity activity, ArrayList<CompanyInfoModel> companyItems,
                             int resource, View.OnClickListener onClickListener, int dpHeightplus) {
        activityRef = new SoftReference<>(activity);
        items.clear();
        // Pages are copied in, so the caller's list can change later without affecting the
        // adapter.
        items.addAll(companyItems);
        viewMode=dpHeightplus;
        onclickListnr = onClickListener;
        inflater = (LayoutInflater) activityRef.get().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }


    public void isProjectPage(boolean isProjectPg) {
        isProjectPage = isProjectPg;
    }

    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // In list mode, for example, ten pages still give a count of 0.
        return (viewMode == GRIDVIEW && items .size() > 0) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        CompanyInfoModel companyInfoModel= (CompanyInfoModel) getItem(position);
        // The context must be set before onBind runs, because the holder binds using it.
        holder.setContext(activityRef.get());
        holder.onBind(holder, companyInfoModel,position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==NEWS_TYPE){
            return  new NewsPageHolder(inflater.inflate(NewsPageHolder.layoutRes, parent, false),activityRef.get());
        }
        // The adapter is passed to the holder along with the inflated view and the activity.
        return  new CompanyPageViewHolder(inflater.inflate(CompanyPageViewHolder.layoutId, parent, false),activityRef.get(),this);
    }



    @Override
    public int getItemViewType(int position) {
        return  PAGE_TYPE;
    }
    public void setData(ArrayList<CompanyInfoModel> companyItems) {
        items.clear();
        items.addAll(companyItems);
        notifyDataSetChanged();

    }

    /**
     * The result argument is not stored. This call only rebinds the current pages.
     */
    public void setFeedList(ArrayList<Feed> result) {
        notifyDataSetChanged();
    }
}
