/*
 * Lists a user's badges in a RecyclerView using a caller-chosen item layout; each row shows the
 * badge title, its created date as stored, and the badge image loaded by URL over an award
 * placeholder. Badges are copied from EngageUser.badges at construction and in setData. clear()
 * drops the list and both context references, after which getItemCount reports zero.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Badge;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.R;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Vector;

public class BadgesListAdapter extends RecyclerView.Adapter<BadgesListAdapter.BadgeViewHolder> {

    /**
     * Inflation and drawable lookups use contextRef.get(), so they depend on the context still
     * being reachable.
     */
    private SoftReference<Context> contextRef;
    private WeakReference<Activity> activityRef;
    private final int itemLayoutId;
    private Vector<Badge> badges = new Vector<Badge>();


    public BadgesListAdapter(Activity activity, Context context, int itemLayoutId, EngageUser user) {
        this.itemLayoutId = itemLayoutId;
        this.contextRef = new SoftReference<>(context);
        activityRef = new WeakReference<>(activity);
        // A copy, so later changes to user.badges show only after setData.
        this.badges.addAll(user.badges);
    }


    /**
     * Only getItemCount handles the nulled fields, so after this no other method may be called,
     * setData included.
     */
    public void clear() {
        contextRef.clear();
        contextRef = null;
        badges.clear();
        badges = null;
        activityRef.clear();
        activityRef = null;
    }

    public Badge getItem(int location) {
        return badges.get(location);
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows.
        return (badges == null || badges.size() <= 0) ? 0 : badges.size();
    }

    /**
     * The position doubles as the stable id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public BadgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new BadgeViewHolder(LayoutInflater.from(contextRef.get()).inflate(itemLayoutId, parent, false));
    }

    static class BadgeViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, dateView;


        public BadgeViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.badge_name);
            dateView = v.findViewById(R.id.badge_date);
        }
    }

    @Override
    public void onBindViewHolder(BadgeViewHolder holder, int pos) {

        Badge data = getItem(pos);
        String title = data.title;
        String date = data.createdDate;
        holder.nameView.setText(title);
        holder.dateView.setText(date);

        View v = holder.itemView;
        final Badge mShortlistUser = getItem(pos);
        SimpleDraweeView mProfileImage = v.findViewById(R.id.badge_view);
        mProfileImage.setVisibility(View.VISIBLE);
        String profilePhototUrl = mShortlistUser.imgUrl;
        // Spaces are escaped before parsing, so "gold badge.png" is loaded as "gold%20badge.png".
        if (profilePhototUrl != null) {
            try {
                mProfileImage.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(contextRef.get(), R.drawable.award));
                mProfileImage.setImageURI(Uri.parse(profilePhototUrl.replaceAll(" ", "%20")));
            } catch (Exception e) {
                mProfileImage.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(contextRef.get(), R.drawable.award));
                mProfileImage.setImageURI(Uri.EMPTY);
                Log.d("BadgesListAdapter", "Exception trying to fetch image", e);
            }
        } else {
            // Setting Uri.EMPTY also clears an image left by a recycled row.
            mProfileImage.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(contextRef.get(), R.drawable.award));
            mProfileImage.setImageURI(Uri.EMPTY);
        }

    }

    /**
     * Replaces the contents in place without notifying, so the caller must refresh the
     * RecyclerView.
     */
    public void setData(EngageUser user) {
        this.badges.clear();
        this.badges.addAll(user.badges);
    }
}
