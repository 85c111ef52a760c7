package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import app.text.CommonHelpers;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.MentionMultiAutoCompleteTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

@SuppressLint("InflateParams")

public class ShareScreen extends EngageBaseActivity
        implements View.OnClickListener, IPushNotifier, IFileUploadListener {
    final ArrayList<Project> selectedProjects;
    public MAToolBar headerBar;
    ArrayList<EngageUser> selectedUsers;
    Project project;
    WeakReference<ShareScreen> activityRef;
    private String actionType;
    private Comment comment2;
    private boolean fromBlogSettings;
    private AutoCompleteTextView teamInput;
    private boolean hasTeamSelection;

    private MentionMultiAutoCompleteTextView mentionInput;
    private RelativeLayout contentLayout;
    private RelativeLayout ccLayout;
    private MAUploadModel uploadModel;
    private Bundle savedState = null;
    private String commentId = "";
    boolean isDraftWiki;
    private boolean canPost;
    private boolean hasGuestEnabled;
    private boolean isTeamPost;
    private boolean isDraft;
    private boolean ccEnabled;
    private boolean canShowGuestInfo;

    private final ArrayList<String> selectedMessageTopics;
    Feed feed;
    private String ideaCampaignId;
    String projectId;
    ArrayList<String> projectIds;
    boolean hasGuestTeam;
    boolean hasChips;
    boolean hasTitle;
    boolean hasMessage;
    private boolean isPosting;

    private void initComposeFields() {
        ((EditText) findViewById(R.id.compose_title)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The title and message flags together drive the send button, which is updated on
                // every edit.
                hasTitle = !s.toString().isEmpty();
                updateSendButtonState();
            }
        });

        ((EditText) findViewById(R.id.compose_msg)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                hasMessage = !s.toString().isEmpty();
                updateSendButtonState();

            }
        });

        updateSendButtonState();
        // The message field is cleared on start except for drafts, blog settings, draft wikis,
        // polls, ideas, campaigns and team-scoped wikis, which keep their prefilled text.
        if (!isDraft && !fromBlogSettings && !isDraftWiki && !actionType.equals(getString(R.string.str_create_a_poll))
                && !actionType.equals(getString(R.string.post_an_idea))
                && !actionType.equals(getString(R.string.start_an_idea_compaign)) && !(hasTeamSelection && actionType.equals(getString(R.string.create_a_wiki)))) {
            ((EditText) findViewById(R.id.compose_msg)).setText("");
        }
    }

    private String getMyImageUrl() {
        // An empty string stands in when there is no current user or image URL.
        return Engage.myUser != null && Engage.myUser.imageUrl != null ? Engage.myUser.imageUrl : "";
    }

    private void restoreLastComposeMsg() {
        // The cached compose text is restored only into an empty input, so text already typed is
        // never overwritten; the cursor goes to its end.
        if (mentionInput != null && Cache.lastComposeMsg != null && Cache.lastComposeMsg.length() != 0 && mentionInput.getText().toString().isEmpty()) {
            mentionInput.setText(Cache.lastComposeMsg);
            mentionInput.setSelection(Cache.lastComposeMsg.length());
        }
    }

    private PollSettingFragment getPollSettingFragment() {
        return (PollSettingFragment) getSupportFragmentManager().findFragmentByTag("PollSettingFragment");
    }

    private void applyPollSettings() {
        // The fragment is looked up by tag and used without a null check, so this must only run
        // while the poll settings fragment is attached.
        PollSettingFragment pollSettingFragment = getPollSettingFragment();

        // A close time of 0 means no close time and is sent as an empty string; otherwise the
        // millisecond value is converted to whole seconds, e.g. 1700000000123 becomes
        // "1700000000".
        feed.pollCloseTime = Long.valueOf(pollSettingFragment.getPollCloseTime()) == 0L ? "" : CommonHelpers.newBuilderFromString("").append((pollSettingFragment.getPollCloseTime()) / 1000).toString();
        feed.pollCommentAllowed = pollSettingFragment.isPollCommentAllowed();
        feed.pollMultiplVoteAllowed = pollSettingFragment.isPollMultiplVoteAllowed();
        feed.pollNotifyVoteAllowed = pollSettingFragment.isPollNotifyVoteAllowed();

        HashMap<Integer, Integer> pollOptionsValuesMap = new HashMap<Integer, Integer>();

        ArrayList<String> pollOptionsList = null;
        feed.hasCustomLabels = pollSettingFragment.isCustomPollChoice();

        //Poll Choices
        if (feed.hasCustomLabels) {
            Vector<String> customeOpt = pollSettingFragment.getCustomeOpt();
            int cusLen = customeOpt.size();

            for (int i = 0; i < cusLen; i++) {
                pollOptionsValuesMap.put(i, 0);
            }
            pollOptionsList = new ArrayList<String>(customeOpt);
        } else {
            // Default choices take indices 1 to 3 with an empty label at index 0, so every index,
            // including 0, gets a vote count of 0 in the values map.
            pollOptionsList = new ArrayList<String>(4);
            pollOptionsList.add(0, "");
            pollOptionsValuesMap.put(0, 0);
            pollOptionsList.add(1, "Yes");
            pollOptionsList.add(2, "No");
            pollOptionsList.add(3, "Maybe");

            pollOptionsValuesMap.put(1, 0);
            pollOptionsValuesMap.put(2, 0);
            pollOptionsValuesMap.put(3, 0);
        }

        // Options and counts are added to whatever the feed already holds, so calling this twice
        // on the same feed duplicates the options.
        feed.pollOptionsList.addAll(pollOptionsList);
        feed.pollOptionsValuesMap.putAll(pollOptionsValuesMap);
    }

    @Override
    public void OnUploadCancel() {

    }

    @Override
    public void OnUploadFailure(String errormsg) {
        // What -1 marks the message as an upload failure, with the error text as its object.
        Message msg = mHandler.obtainMessage(-1, 0, 0, errormsg);
        mHandler.sendMessage(msg);
    }

    @Override
    public void OnUploadStarted(Object uploadedFile, Object status) {
        // The action button is refreshed as soon as an upload begins.
        updateActionButton(false, true);
    }

    @Override
    public void OnUploadSuccess(Object uploadedFile) {

    }

    @Override
    public void UIStale(int methodType) {
        switch (methodType) {
            // Both method types are forwarded to the handler with what 1 and arg2 3; anything else
            // goes to the base class.
            case 340:
            case 680: {
                // Call Handler
                Handler handler = mHandler;
                Message msg = handler.obtainMessage(1, (int) methodType, 3);
                mHandler.sendMessage(msg);
                return;
            }

        }
        super.UIStale(methodType);
    }

    @Override
    public void UIStale(int methodType, Object data) {
        switch (methodType) {
            case 340: {
                // Assumes the payload is a map whose "data" entry holds a non-empty "posts" list;
                // an empty list throws on get(0).
                HashMap<String, Object> map = (HashMap<String, Object>) data;
                HashMap<String, Object> dataMap = (HashMap<String, Object>) map.get("data");
                @SuppressWarnings("unchecked") ArrayList<Post> posts = (ArrayList<Post>) dataMap.get("posts");

                // Call Handler with the first returned post
                Handler handler = mHandler;
                Message msg = handler.obtainMessage(1, (int) methodType, 3, posts
                        .get(0));
                mHandler.sendMessage(msg);
                return;
            }
        }
        super.UIStale(methodType, data);
    }

    void updateToField(AutoCompleteTextView teamInput) {
        // The input is hidden once anyone is selected for single-recipient actions (wiki, idea,
        // campaign, or a post's main field but not its cc field), or once the fifth selection is
        // reached.
        if (((TeamPeopleSelector) teamInput.getAdapter()).getSelectedUsersIds().size() != 0 && (actionType.equals(getString(R.string.create_a_wiki)) || actionType.equals(getString(R.string.post_an_idea))
                || actionType.equals(getString(R.string.start_an_idea_compaign)) || (actionType.equals(getString(R.string.str_write_a_post)) && teamInput != findViewById(R.id.ccAutoCompleteTextView)) || ((TeamPeopleSelector) teamInput.getAdapter()).getSelectedUsersIds().size() == 5)) {
            teamInput.setVisibility(View.GONE);
        } else {
            teamInput.setVisibility(View.VISIBLE);
        }
        // A child count of 1 means only the input view remains, so the hint is shown again; with
        // any chip present the hint is cleared.
        if (((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() == 1) {
            teamInput.setHint(!((TeamPeopleSelector) teamInput.getAdapter()).isPeopleModel() ? actionType.equals(getString(R.string.create_a_wiki)) && findViewById(R.id.blog_setting_container).getVisibility() == View.VISIBLE ? R.string.str_wiki_select_team_hint : R.string.mangoprojects_display_name : R.string.select_colleague);
        } else
            teamInput.setHint("");

    }

    void setChipDisabled(LinearLayout inputChipView) {
        GradientDrawable drawable = (GradientDrawable) inputChipView.getBackground();
        drawable.setColor(ContextCompat.getColor(activityRef.get(), R.color.about_screen_bg_color));
        inputChipView.setEnabled(false);
    }

    void addChip(MentionModel mentionModel, ChipGroup inputChipGroup) {
        LinearLayout inputChipView = (LinearLayout) LayoutInflater.from(ShareScreen.this).inflate(R.layout.input_chip, inputChipGroup, false);
        inputChipView.setTag(mentionModel);
        ((TextView) inputChipView.findViewById(R.id.textview)).setText(mentionModel.getName());
        // Width is 0 before the first layout pass, so the name is only capped when the group has
        // been measured, leaving 100 px for the avatar and close button.
        if (inputChipGroup.getWidth() != 0)
            ((TextView) inputChipView.findViewById(R.id.textview)).setMaxWidth(inputChipGroup.getWidth() - 100);
        ((SimpleDraweeView) inputChipView.findViewById(R.id.contact_item_image)).setVisibility(View.GONE);
        // The close button is tagged with the chip's index computed before insertion, because the
        // chip is added just before the trailing input view, so with one existing chip plus the
        // input the tag is 1.
        inputChipView.findViewById(R.id.close_btn).setTag(inputChipGroup.getChildCount() - 1);

        inputChipView.findViewById(R.id.close_btn).setOnClickListener(v -> {
            if (((MentionModel) ((LinearLayout) v.getParent()).getTag()).getObj() instanceof EngageUser) {
                selectedUsers.remove(((MentionModel) ((LinearLayout) v.getParent()).getTag()).getObj());
                ((TeamPeopleSelector) teamInput.getAdapter()).removeSelectedMentionModel((MentionModel) ((LinearLayout) v.getParent()).getTag());
                // The user is also dropped from the shared compose selection by email so it is not
                // restored later.
                Cache.selectedComposeUsers.remove(((EngageUser) ((MentionModel) ((LinearLayout) v.getParent()).getTag()).getObj()).emailId);
            } else {
                // For a draft wiki or blog settings with a fixed team, the team chip cannot be
                // removed and the click is ignored.
                if ((isDraftWiki || fromBlogSettings) && project != null)
                    return;
                selectedProjects.remove(((MentionModel) ((LinearLayout) v.getParent()).getTag()).getObj());
                projectIds.remove(((Project) ((MentionModel) ((LinearLayout) v.getParent()).getTag()).getObj()).getId());
                ((TeamPeopleSelector) teamInput.getAdapter()).removeSelectedMentionModel((MentionModel) ((LinearLayout) v.getParent()).getTag());
                // Recent models are saved again after a team is deselected so the stored list
                // matches the chips.
                storeRecentModels();
            }
            inputChipGroup.removeView((LinearLayout) v.getParent());

            onChipGroupChanged(inputChipGroup);

        });
        if (actionType != null) {
            if (actionType.equalsIgnoreCase(getString(R.string.send_direct_messages)) || actionType.equalsIgnoreCase(getString(R.string.str_create_a_poll))) {
                if (!hasGuestTeam && !Engage.isGuestUser)
                    findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);

                if (actionType.equalsIgnoreCase(getString(R.string.str_create_a_poll)))
                    findViewById(R.id.plus_icon).setVisibility(View.GONE);
            } else if (actionType.equals(getString(R.string.str_give_an_award)) || actionType.equals(getString(R.string.shared_notes)) || actionType.equals(getString(R.string.str_greeting))) {
                if (isTeamPost)
                    findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                else {
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);
                    findViewById(R.id.plus_icon).setVisibility(View.VISIBLE);
                    findViewById(R.id.plus_icon).setOnClickListener(activityRef.get());
                }
            } else {
                findViewById(R.id.settings_icon).setVisibility(View.GONE);
                findViewById(R.id.plus_icon).setVisibility(View.GONE);

            }
        } else {
            findViewById(R.id.settings_icon).setVisibility(View.GONE);
            findViewById(R.id.plus_icon).setVisibility(View.GONE);

        }
        inputChipView.setClickable(true);
        // Every new chip starts disabled and tinted with the grey background.
        setChipDisabled(inputChipView);
        // The last child of the chip group is always the text input, so chips are inserted at
        // childCount - 1 to keep the input trailing; a child count of 1 therefore means no chips.
        inputChipGroup.addView(inputChipView, inputChipGroup.getChildCount() - 1);
        hasChips = true;
        updateSendButtonState();
        if (teamInput != null)
            teamInput.setHint("");
        // The cc button appears only when a post has at least one chip, the chip is a non-secret
        // team and the user is not a guest.
        if (inputChipGroup.getChildCount() > 1 && actionType != null && actionType.equalsIgnoreCase(getString(R.string.str_write_a_post)) && mentionModel.getObj() instanceof Project && !((Project) mentionModel.getObj()).isSecret && !Engage.isGuestUser) {
            findViewById(R.id.cc_btn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Despite the name, nothing limits the list: it collects the names of selected teams that have
     * guest users for the notice and sets hasGuestTeam if any team has type 3.
     */
    void limitToTen(ArrayList<Project> selectedObjects) {
        String passCodeProjectName = null;
        ArrayList<String> projectNames = new ArrayList<>();
        int visibility = View.GONE;
        hasGuestTeam = false;
        for (Project project : selectedObjects) {
            if (project != null && project.hasGuestUsers) {
                passCodeProjectName = project.name;
                contentLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.guest_layout_divider).setVisibility(View.GONE);
                if (passCodeProjectName != null && !passCodeProjectName.isEmpty()) {
                    projectNames.add(passCodeProjectName);
                }
                visibility = View.VISIBLE;
                if (project.teamType == 3)
                    hasGuestTeam = true;
            } else if (project.teamType == 3) {
                hasGuestTeam = true;
            }
        }
        // With no guest teams the formatted text is unused, because the notice is hidden instead.
        String passcodePlaceholder = String.format(getString(R.string.str_has_guest_users), TextUtils.join(", ", projectNames));
        if (projectNames.isEmpty()) {
            contentLayout.setVisibility(View.GONE);
        } else
            ((TextView) contentLayout.findViewById(R.id.guest_team_info_view)).setText(passcodePlaceholder);
        if (actionType.equals(getString(R.string.str_write_a_post)) || actionType.equals(getString(R.string.start_an_idea_compaign)) || actionType.equals(getString(R.string.post_an_idea)) || actionType.equals(getString(R.string.str_greeting)) || actionType.equals(getString(R.string.create_a_wiki))) {
            findViewById(R.id.settings_icon).setVisibility(View.GONE);
        } else if (actionType.equalsIgnoreCase(getString(R.string.str_give_an_award)) || actionType.equalsIgnoreCase(getString(R.string.send_direct_messages)) || actionType.equalsIgnoreCase(getString(R.string.share_an_update)) || actionType.equals(getString(R.string.str_create_a_poll)) || actionType.equals(getString(R.string.str_ask_a_question))) {
            if (!selectedObjects.isEmpty()) {
                findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                if (actionType.equalsIgnoreCase(getString(R.string.str_give_an_award)) && !isTeamPost)
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);
                else if (hasGuestTeam && actionType != null && actionType.equals(getString(R.string.share_an_update)))
                    findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                else if (hasGuestTeam) {
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);
                }
                if (actionType.equals(getString(R.string.str_create_a_poll)) && Engage.isGuestUser)
                    findViewById(R.id.settings_icon).setVisibility(View.GONE);

            } else
                findViewById(R.id.settings_icon).setVisibility(View.GONE);
        } else
            findViewById(R.id.settings_icon).setVisibility(visibility);
        // A guest team overrides the choices above: settings stay visible only for share-an-update
        // and are hidden otherwise.
        if (!hasGuestTeam) return;
        if (actionType != null && actionType.equals(getString(R.string.share_an_update)))
            findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.settings_icon).setVisibility(View.GONE);
    }

    String colorToRgbString(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Builds a CSS color string, e.g. 0xFF3366CC becomes "rgb(51, 102, 204)"; alpha is
        // dropped.
        return CommonHelpers.appendIntStrBuilder(CommonHelpers.newBuilderFiveParts("rgb(", r, ", ", g, ", "), b, ")");
    }

    // Selects the given team and updates the compose screen's recipient, guest and settings views for it
    void isPasscodeExpired(String projectId) {
        hasGuestEnabled = false;
        project = MATeamsCache.master.get(projectId);
        String passCodeProjectName = "";
        if (project != null) {
            if (project.hasGuestUsers && !Engage.isGuestUser && canShowGuestInfo) {
                passCodeProjectName = String.format(getString(R.string.str_has_guest_users), project.name);
            }
            if (project.isGuestEnabled)
                hasGuestEnabled = true;
            if (project.teamType == 3)
                hasGuestTeam = true;
        }

        // With several teams selected, the guest notice lists every team with guest users and
        // guest-enabled is true if any of them allows guests.
        if (projectIds != null && projectIds.size() > 1) {
            ArrayList<String> passCodeProjectNames = new ArrayList<>();
            for (String projectID : projectIds) {
                // A team missing from the main cache is looked up in the search results list.
                Project tempproject = MATeamsCache.getProject(projectID);
                if (tempproject == null) {
                    tempproject = MATeamsCache.getProjectFromSearchList(projectID);
                }
                if (tempproject != null) {
                    if (tempproject.hasGuestUsers && !Engage.isGuestUser && canShowGuestInfo) {
                        passCodeProjectNames.add(tempproject.name);
                    }
                    if (tempproject.isGuestEnabled)
                        hasGuestEnabled = true;
                }
            }
            if (passCodeProjectNames.size() != 0)
                passCodeProjectName = String.format(getString(R.string.str_has_guest_users), TextUtils.join(", ", passCodeProjectNames));
        }
        if (project != null) {

            // The action is read from the tag on the mention input, a string resource id, not from
            // actionType.
            int typeBtnId = Utility.getViewTag(mentionInput);

            if (typeBtnId == R.string.str_write_a_post) {
                ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.share_with_format, ":"));
            } else {
                findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
                findViewById(R.id.to_layout_divider).setVisibility(View.VISIBLE);
            }
            addProjectChips();
            if (teamInput != null)
                updateToField(teamInput);
            if (typeBtnId == R.string.share_an_update || typeBtnId == R.string.str_ask_a_question) {
                ((TextView) findViewById(R.id.to_text_view)).setText(getString(R.string.share_with_format, ":"));
            } else {
                findViewById(R.id.plus_icon).setVisibility(View.GONE);
            }

            if (typeBtnId == R.string.str_write_a_post || typeBtnId == R.string.post_an_idea) {
                contentLayout.setVisibility(View.GONE);
                setIdeaCampaignTitle("");
                this.projectId = project.id;
                if (typeBtnId == R.string.str_write_a_post) {
                    if (project.isSecret || Engage.isGuestUser) {
                        findViewById(R.id.cc_btn).setVisibility(View.GONE);
                    } else if (ccEnabled && ccLayout.getVisibility() != View.VISIBLE)
                        findViewById(R.id.cc_btn).setVisibility(View.VISIBLE);
                }

                // Guest users never restore saved compose state for posts and ideas.
                if (Engage.isGuestUser)
                    savedState = null;
                // A post to a team that has posting disabled switches the compose screen into
                // setupCompose with "-1".
                if (!project.isPostEnabled && typeBtnId == R.string.str_write_a_post) {
                    setupCompose("-1");
                }

            } else if (typeBtnId == R.string.str_create_a_poll) {
                findViewById(R.id.plus_icon).setVisibility(View.GONE);
            } else if (hasGuestEnabled && !Engage.isGuestUser) {
                isTeamPost = true;
                if (typeBtnId == R.string.share_an_update || typeBtnId == R.string.str_ask_a_question) {
                    findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                    if (typeBtnId == R.string.share_an_update) {
                        headerBar.removeAllActionViews();
                        headerBar.setLastActionTextBtn(R.string.str_send, getString(R.string.str_share), activityRef
                                .get());
                    }
                }

            } else {
                if (typeBtnId == R.string.share_an_update) {
                    if (headerBar.getActionBtnTextByTag(R.string.fa_cog) == null)
                        findViewById(R.id.settings_icon).setVisibility(View.VISIBLE);
                }
                isTeamPost = true;
                if (project.hasGuestUsers && !Engage.isGuestUser && canShowGuestInfo) {
                    canPost = true;
                } else if (Engage.isGuestUser) {
                    canPost = false;
                } else {
                    String stringText = getString(R.string.str_ask_a_question);
                    // Only share-an-update and ask-a-question may post to a team without guest
                    // users.
                    canPost = (actionType.equals(getString(R.string.share_an_update)) || actionType.equals(stringText));
                }
            }


            // The guest notice is shown only for team posts by non-guests when guest info is
            // allowed and at least one team has guests.
            if (!passCodeProjectName.isEmpty() && !Engage.isGuestUser && canShowGuestInfo && isTeamPost) {
                ((TextView) contentLayout.findViewById(R.id.guest_team_info_view)).setText(passCodeProjectName);
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.chipGroupParent).setVisibility(View.VISIBLE);
            findViewById(R.id.to_layout_divider).setVisibility(View.VISIBLE);
            // Remove every chip, keeping the trailing input view
            if (((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() > 1)
                for (int i = ((ChipGroup) findViewById(R.id.inputChipGroup)).getChildCount() - 2; i >= 0; i--)
                    ((ChipGroup) findViewById(R.id.inputChipGroup)).removeViewAt(i);
            contentLayout.setVisibility(View.GONE);
        }
        // With no selected team ids the guest notice is always hidden, whatever the branches above
        // set.
        if (projectIds == null || projectIds.size() == 0)
            contentLayout.setVisibility(View.GONE);
    }

}
