/*
 * Backs the mention dropdown of a MentionMultiAutoCompleteTextView. The constructor builds a flat
 * list of MentionModel rows: a colleague header, one row per user, and, on servers that pass the
 * version check, a teams header with one row per project. It keeps a clone of that list as the
 * unfiltered source. MyFilter searches the clone word by word, groups the matches under header
 * rows and swaps the result into userList, which getCount, getItem and getView read.
 * publishResults also resizes the anchored dropdown and, when three or fewer rows come back, asks
 * the server for more colleagues or hashtags through cacheListener. setContactList replaces both
 * lists only while no filter result is active.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import com.ms.engage.widget.TextDrawable;

import java.util.ArrayList;
import java.util.Collection;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;

/**
 * The list shown is always userList. It starts as the full list and is replaced by filter results
 * or by setContactList, while cloneUserList keeps the rows that searches run against.
 */
public class MentionPickerAdapter extends ArrayAdapter<MentionModel> implements Filterable
{
    private LayoutInflater inflater;
    Context context;
    private int layoutResId = -1;
    public MyFilter contactFilter;
    private ICacheModifiedListener cacheListener;
    private MentionMultiAutoCompleteTextView dropdownAnchorView;

    private boolean teamMentionEnabled = true;
    /**
     * Defaults to true. It switches rendering to coloured tag chips with a "#" placeholder, and
     * makes the filter match only the text after the last '#'.
     */
    public boolean isHashFilter = true;
    int avatarSizePx= 50;
    public ArrayList<MentionModel> userList = new ArrayList<>();
    public ArrayList<MentionModel> cloneUserList;
    Drawable  hashTagPlaceholder;
    private View.OnClickListener itemClickListener;

    public MentionPickerAdapter(Context context, ArrayList<EngageUser> users, int layoutResId, MentionMultiAutoCompleteTextView dropdownAnchorView,
                                ICacheModifiedListener listener, View.OnClickListener onclickListener) {
        super(context, layoutResId);
        // Colleague section header. Each user row after it is marked as a guest when userType
        // equals "G", ignoring case.
        userList.add(new MentionModel(context.getString(R.string.colleague),false,false,"",null,true,""));
        for (EngageUser allUserInfoEntity : users) {
            userList.add(new MentionModel(allUserInfoEntity.name, allUserInfoEntity.hasDefaultPhoto, allUserInfoEntity.userType != null && allUserInfoEntity.userType.equalsIgnoreCase("G"), allUserInfoEntity.imageUrl, allUserInfoEntity, false,allUserInfoEntity.userHumanMentionName));
        }

        // The avatar size is 60dp converted to pixels. The round "#" placeholder is drawn at that
        // size with a font half as large, for example 180px with a 90px font on a 3x density
        // screen.
        avatarSizePx = UiUtility.dpToPx(context, 60);
        hashTagPlaceholder = TextDrawable.builder().beginConfig()
                .fontSize(avatarSizePx / 2)
                .height(avatarSizePx)
                .width(avatarSizePx)
                .bold()
                .textColor(ContextCompat.getColor(context, R.color.black))
                .withBorder(0)
                .endConfig()
                .buildRound("#", ContextCompat.getColor(context, R.color.mention_other));

        // Project rows get the mention name "ma", so they pass the filter's non-empty mention-name
        // check and can be matched and grouped under the teams header.
        if (Utility.isServerVersion13_1(context)) {
            userList.add(new MentionModel(context.getString(R.string.str_header_teams), false, false, "", null, true,""));
            Collection<Project> projects = MATeamsCache.getAllMentionProjects();
            for (Project project : projects) {
                userList.add(new MentionModel(project.name, project.hasDefaultPhoto, false, project.profileImageUrl, project, false,"ma"));
            }
        }

        this.context = context;
        // Shallow snapshot taken after all rows are added. The filter always searches this copy,
        // so replacing userList with filtered results does not lose entries.
        cloneUserList = (ArrayList<MentionModel>) userList.clone();
        this.layoutResId = layoutResId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dropdownAnchorView = dropdownAnchorView;
        this.cacheListener = listener;
        this.itemClickListener = onclickListener;

        // The shared cache singleton's searchProjectsList is emptied each time an adapter is
        // created, so project search results from a previous picker are not carried over.
        MATeamsCache instance = MATeamsCache.getInstance();
        instance.searchProjectsList.clear();
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public MyFilter getFilter() {
        if (contactFilter == null)
            contactFilter = new MyFilter();
        return contactFilter;
    }

    @Override
    public MentionModel getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows with equal names get equal ids, because the id is only the hash of the name.
        return userList.get(position).getName().hashCode();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        Holder viewHolder;
        // The first time a row view is inflated, its child lookups are cached in a Holder stored
        // as the view's tag. Recycled views reuse that holder.
        if (view == null && layoutResId != -1) {
            view = inflater.inflate(layoutResId, null);
            viewHolder = new Holder();
            viewHolder.mentionLayout = (LinearLayout) view.findViewById(R.id.mention_layout_id);
            viewHolder.loaderLayout = view.findViewById(R.id.loader_layout);
            viewHolder.name = (TextView) view.findViewById(R.id.contact_name);
            viewHolder.headerTitle = view.findViewById(R.id.headerTitle);
            viewHolder.guestText = view.findViewById(R.id.guest_text);
            viewHolder.profileImgView = (SimpleDraweeView) view.findViewById(R.id.contact_item_image);
            viewHolder.presenceView = view.findViewById(R.id.presence_bottom_imageview);
            viewHolder.headerLayout = view.findViewById(R.id.headerLayout);
            viewHolder.contact_item_layout = view.findViewById(R.id.contact_item_layout);
            viewHolder.cardView = view.findViewById(R.id.cardView);
            viewHolder.tagText = view.findViewById(R.id.tagText);
            view.setTag(viewHolder);
        } else
            viewHolder = (Holder) view.getTag();
        MentionModel entity = getItem(position);
        // "-100" marks the loading row
        if(entity.getName().equals("-100")) {
            // A loading row keeps the mention layout visible but shows only the loader. It appears
            // when a search finds no colleague outside hash mode.
            viewHolder.mentionLayout.setVisibility(View.VISIBLE);
            viewHolder.mentionLayout.setBackgroundResource(R.drawable.mt_header_transparent);
            viewHolder.loaderLayout.setVisibility(View.VISIBLE);
            viewHolder.name.setVisibility(View.GONE);
            viewHolder.headerLayout.setVisibility(View.GONE);
            viewHolder.profileImgView.setVisibility(View.GONE);
        }else if(entity.isTitleView()){
            // A header row hides the whole mention layout and shows only the title, so a recycled
            // header view must have mentionLayout made visible again, as the other branches do.
            viewHolder.mentionLayout.setVisibility(View.GONE);
            viewHolder.headerLayout.setVisibility(View.VISIBLE);
            viewHolder.headerTitle.setText(entity.getName());

        }else {
            viewHolder.mentionLayout.setVisibility(View.VISIBLE);
            viewHolder.mentionLayout.setBackgroundResource(R.drawable.custom_header_action_btn);
            viewHolder.loaderLayout.setVisibility(View.GONE);

            // In hash mode, the image URL field is read as a hex colour code with "#" prefixed.
            // The text colour is picked for contrast against it. If parsing fails, the card keeps
            // whatever colour the recycled view had.
            if(isHashFilter){
                try {
                    int backgroundColor = Color.parseColor("#" + entity.getImageUrl());
                    viewHolder.cardView.setCardBackgroundColor(backgroundColor);
                    viewHolder.tagText.setTextColor(UiUtility.getContrastColor(backgroundColor));
                }catch (Exception ignored){
                }
                viewHolder.tagText.setText(entity.getName());
                viewHolder.contact_item_layout.setVisibility(View.GONE);
                viewHolder.cardView.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.contact_item_layout.setVisibility(View.VISIBLE);
                viewHolder.cardView.setVisibility(View.GONE);
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.name.setPaddingRelative(0,0,0,0);
                viewHolder.name.setText(entity.getName());
            }

            viewHolder.headerLayout.setVisibility(View.GONE);
            if(entity.isGuestUser()){
                viewHolder.guestText.setVisibility(View.VISIBLE);
            }else{
                viewHolder.guestText.setVisibility(View.GONE);
            }

            viewHolder.profileImgView.setVisibility(View.VISIBLE);
            // A photo shape of 2 turns on circular rounding, but only when the hierarchy already
            // has rounding params to modify.
            if(Utility.getPhotoShape(context)==2)
            {
                RoundingParams roundingParams = viewHolder.profileImgView.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    viewHolder.profileImgView.getHierarchy().setRoundingParams(roundingParams);
                }
            }


            // Presence starts hidden on every item row and is shown only for user rows when
            // isMangoChat is set, so recycled rows never keep a stale icon.
            viewHolder.presenceView.setVisibility(View.GONE);
            if(isHashFilter){
                viewHolder.profileImgView.getHierarchy().setPlaceholderImage(hashTagPlaceholder);
            }else if (entity.getObj() instanceof Project) {
                viewHolder.profileImgView.getHierarchy().setPlaceholderImage(
                        com.ms.engage.Cache.Cache.getDefaultDrawableFromConvName(context, (Project) entity.getObj()));
            }else if(entity.getObj() instanceof EngageUser){
                viewHolder.profileImgView.getHierarchy().setPlaceholderImage(
                        com.ms.engage.Cache.Cache.getDefaultDrawableFromMessageSenderName(context, entity.getName())
                );

                if(AppManager.isMangoChat){
                    viewHolder.presenceView.setImageResource(UiUtility.getPresenceStatusIcon((EngageUser) entity.getObj()));
                    viewHolder.presenceView.setVisibility(View.VISIBLE);
                }
            }

            // Spaces in the URL are encoded as %20 before parsing. Uri.EMPTY clears any image
            // loaded into a recycled view, so the placeholder shows instead.
            if (!entity.getHasDefaultPhoto() && entity.getImageUrl() != null) {
                final String imageUrl = entity.getImageUrl().replaceAll(" ", "%20");
                viewHolder.profileImgView.setImageURI(Uri.parse(imageUrl));
            }else{
                viewHolder.profileImgView.setImageURI(Uri.EMPTY);
            }

            // The shared click listener finds the chosen MentionModel through the layout's tag.
            viewHolder.mentionLayout.setOnClickListener(this.itemClickListener);
            viewHolder.mentionLayout.setTag(entity);

        }

        return view;
    }

    /**
     * Applies a new list only when the last filter pass produced no result set. contactFilter must
     * already exist through getFilter, because it is read here directly.
     */
    public void setContactList(ArrayList<MentionModel> mentionModelArrayList) {
        if (!contactFilter.ifFilteringON()) {
            this.userList = mentionModelArrayList;
            cloneUserList = (ArrayList<MentionModel>) this.userList.clone();
            // Up to two rows let the dropdown wrap its content. Three or more rows fix its height
            // at the value converted from 180.
            if (mentionModelArrayList.size() > 0) {
                if (mentionModelArrayList.size() <= 2) {
                    if (dropdownAnchorView != null)
                        dropdownAnchorView.updateDropdownAnchor(ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    if (dropdownAnchorView != null)
                        dropdownAnchorView
                                .updateDropdownAnchor(Utility.convertPixelToDP(context, 180));
                }
            }
        }
        // Notifies even when the list was not replaced, so the view redraws from whatever userList
        // currently holds.
        notifyDataSetChanged();
    }

    public static class Holder {
        public TextView headerTitle;
        public TextView name;
        public TextView guestText;
        public TextView tagText;
        public SimpleDraweeView profileImgView;
        public ImageView presenceView;
        public LinearLayout mentionLayout;
        public View headerLayout;
        public View contact_item_layout;
        public RelativeLayout loaderLayout;
        public CardView cardView;

    }

    /**
     * Filter that turns the typed token into a grouped result list and, when few rows match
     * locally, triggers a remote search whose results arrive through cacheListener.
     */
    public class MyFilter extends Filter {

        /**
         * The last key used for a search: the text without '@' for mentions, or the part after the
         * last '#' for hashtags.
         */
        public CharSequence currentConstraint = "";
        public boolean isFilteringON = false;

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            MentionModel conversation = (MentionModel) resultValue;
            if(conversation.getName().equals("-100")){
                return "";
            }
            return conversation.getMentionName();
        }

        public boolean ifFilteringON() {
            return isFilteringON;
        }

        protected FilterResults performFiltering(CharSequence constraint) {
            String str = "";
            FilterResults filterresults = new FilterResults();
            if (constraint == null)
                str = "";
            else
                str = constraint.toString().toLowerCase();
            if (str.contains("@")) {
                // Strip the @ trigger
                str = str.replaceAll("@", "");
            } else if(isHashFilter && str.contains("#")) {
                // If Hash filter
                str = str.substring(str.lastIndexOf("#"));
                str = str.replaceAll("#", "");
            }

            // An empty key returns results with null values, which makes publishResults switch
            // filtering off and leave userList as it was.
            if (!TextUtils.isEmpty(str)) {
                MModelVector<MentionModel> vectorColleagueCR = new MModelVector<>();
                MModelVector<MentionModel> vectorOtherCR = new MModelVector<>();

                for (MentionModel contactInfoModel : cloneUserList) {
                    // Each display name is split on spaces, and a row matches when any word starts
                    // with the key. The break stops a row being added once per matching word. Rows
                    // whose mention name is null, "null" or empty are skipped, and that includes
                    // every header row.
                    String[] splitArray = contactInfoModel.getName().toLowerCase().split(" ");
                    for (String name : splitArray) {
                        if (name.startsWith(str) || name.equalsIgnoreCase(str)) {
                            if(contactInfoModel.getMentionName()!=null && !contactInfoModel.getMentionName().equalsIgnoreCase("null") && contactInfoModel.getMentionName().length()>0) {
                                if (contactInfoModel.getObj() instanceof EngageUser) {
                                    vectorColleagueCR.add(contactInfoModel);
                                } else {
                                    vectorOtherCR.add(contactInfoModel);
                                }
                                break;
                            }
                        }
                    }
                }

                ArrayList<MentionModel> alHeaderLabels = new ArrayList<>();
                // Example: the key "zz" with no colleague match and hash filtering off yields just
                // the "-100" loading row. Otherwise, colleagues come first under ColleagueLabel.
                // Non-user rows follow under HashTagLabel in hash mode, or under the teams header
                // only when team mentions are enabled.
                if(!cloneUserList.isEmpty()) {
                    if (vectorColleagueCR.isEmpty() && !isHashFilter) {
                        MentionModel  obj = new MentionModel("-100",false,false,"",null,true,"");
                        alHeaderLabels.add(obj);
                    } else {
                        if (!vectorColleagueCR.isEmpty()) {
                            MentionModel obj = new MentionModel(ConfigurationCache.ColleagueLabel, false, false, "", null, true, "");
                            alHeaderLabels.add(obj);
                            alHeaderLabels.addAll(vectorColleagueCR);
                        }
                        if (!vectorOtherCR.isEmpty() && isHashFilter) {
                            MentionModel obj = new MentionModel(ConfigurationCache.HashTagLabel, false, false, "", null, true, "");
                            alHeaderLabels.add(obj);
                            alHeaderLabels.addAll(vectorOtherCR);
                        } else if (!vectorOtherCR.isEmpty() && teamMentionEnabled) {
                            MentionModel obj = new MentionModel(context.getString(R.string.str_header_teams), false, false, "", null, true, "");
                            alHeaderLabels.add(obj);
                            alHeaderLabels.addAll(vectorOtherCR);
                        }
                    }
                }

                filterresults.values = alHeaderLabels;
                filterresults.count = alHeaderLabels.size();
            }
            return filterresults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Any non-null result, even an empty list, marks filtering as on. This stops
            // setContactList from overwriting the lists until a later pass clears the flag.
            if (results.values != null) {
                isFilteringON = true;
                userList = (ArrayList<MentionModel>) results.values;
                if (userList.size() > 0) {
                    if (userList.size() <= 2) {
                        if (dropdownAnchorView != null)
                            dropdownAnchorView.updateDropdownAnchor(ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        if (dropdownAnchorView != null)
                            dropdownAnchorView
                                    .updateDropdownAnchor(Utility.convertPixelToDP(context, 180));
                    }
                    notifyDataSetChanged();
                } else {
                    // An empty result invalidates the data set instead of refreshing it, so the
                    // dropdown does not show stale rows.
                    notifyDataSetInvalidated();
                }
                int count = results.count;
                // The count includes header and loading rows. For example, one header plus two
                // colleagues gives 3, which still sends a colleague search for the key without
                // '@'.
                if (constraint.toString().contains("@")) {
                    constraint = constraint.toString().replaceAll("@", "");
                    currentConstraint = constraint;
                    if (count <= 3 && constraint.length() > 0) {
                        String searchKey = constraint.toString();
                        RequestUtility.sendSearchColleagueRequest(searchKey, cacheListener, context,teamMentionEnabled,"");
                        currentConstraint = constraint.toString();
                    }
                }else if(constraint.toString().contains("#")) {
                    // The key is the text after the last '#'. The length check applies to the
                    // whole constraint, so "#" alone never sends a hashtag search.
                    String searchKey = constraint.toString().substring(constraint.toString().lastIndexOf("#")).replaceAll("#", "");
                    currentConstraint = searchKey;
                    if (count <= 3 && constraint.length() > 1) {
                        RequestUtility.sendSearchHashTagsRequest(searchKey, cacheListener, context);
                    }
                }
            } else {
                isFilteringON = false;
            }
        }
    }

    /**
     * Guest users never get team mentions, whatever flag is passed. The value read by
     * performFiltering is the one stored here.
     */
    public void setTeamMentionFlag(boolean flag){
        teamMentionEnabled = flag;
        if(Engage.isGuestUser)
            teamMentionEnabled = false;
    }

}
