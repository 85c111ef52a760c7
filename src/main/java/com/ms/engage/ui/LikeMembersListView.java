/*
 * Reads the extras to pick one of three list modes and a matching title, then hosts a single
 * ListMemberReactionFragmentNew built from those extras. Every way out (the toolbar arrow, the
 * back key or the home item) goes through handleBack.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ms.engage.R;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

/**
 * Who liked a feed or a comment ("feedId", "commentId"), who voted on an idea ("isIdea" with the
 * "type" yes_vote or no_vote), or who reacted to a chat message ("isChatReaction" with
 * "conv_message_id" and the reaction "type"). The list itself is a ListMemberReactionFragmentNew.
 */
public class LikeMembersListView extends BaseActivity {

    private WeakReference<LikeMembersListView> instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        setContentView(R.layout.like_members_layout);
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to list, so the screen closes at once.
        if (extras == null) {
            isActivityPerformed = true;
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.header_bar);
        MAToolBar headerBar = new MAToolBar(instance.get(), toolbar);
        boolean isIdea = extras.getBoolean("isIdea", false);
        String type = extras.getString("type", "");
        int title = R.string.str_likes;
        String mode = ListMemberReactionFragmentNew.MODE_LIKES;
        // A chat reaction takes precedence over isIdea; with neither set, the page lists likes.
        if (extras.getBoolean("isChatReaction", false)) {
            mode = ListMemberReactionFragmentNew.MODE_CHAT;
            title = R.string.str_reactions;
        } else if (isIdea) {
            mode = ListMemberReactionFragmentNew.MODE_IDEA;
            // Only "no_vote" gives the downvote title; "yes_vote", an empty type or any other type
            // shows the upvote title.
            title = "no_vote".equals(type) ? R.string.str_downvote : R.string.str_upvote;
        }
        headerBar.setActivityName(getString(title), instance.get(), true);
        toolbar.setNavigationOnClickListener(v -> handleBack());

        // After recreation the fragment manager restores the existing fragment with its arguments,
        // so a new one is added only on first creation.
        if (savedInstanceState == null) {
            // newInstance takes no docId, so docId is added to the arguments afterwards. A
            // non-null docId makes the fragment ask for the file's likes instead of a feed's.
            ListMemberReactionFragmentNew fragment = ListMemberReactionFragmentNew.newInstance(mode, extras.getString("feedId"),
                    extras.getString("commentId"), type, extras.getString("conv_message_id"));
            // a file's likes (the Files screens hand its id as docId)
            fragment.requireArguments().putString("docId", extras.getString("docId"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    private void handleBack() {
        isActivityPerformed = true;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
