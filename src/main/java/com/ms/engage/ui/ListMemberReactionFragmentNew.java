/*
 * Fetches the member list of one reaction page and shows it. The mode chooses which request
 * sendRequest sends, and the type picks both the request filter and the cache key read afterwards.
 * Every response, success or error, reaches cacheModified, which moves to the UI thread and
 * rebuilds the list from the cache through showMembers. When offline, no request is sent and
 * whatever the cache already holds is shown at once.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MMember;

/**
 * The people behind one reaction: who liked (or reacted with one type to) a feed or a comment,
 * who downvoted a comment, who voted on an idea, or who reacted to a chat message. The list is
 * asked for when the page is created; the response handler stores it in Cache.allLikeList under
 * getReactionTypeRequest(type) (and the plain like list in Cache.likeList), and the page shows it.
 */
public class ListMemberReactionFragmentNew extends Fragment implements ICacheModifiedListener {

    /** Request type of the feed and comment like lists (feeds|comments/&lt;id&gt;/likes.json). */
    public static final int LIKE_MEMBERS_REQUEST = 321;
    /** Request type of an idea's votes (ideas/get_idea_votes.json). */
    public static final int IDEA_VOTES_REQUEST = 322;
    private static final int DOWNVOTE_MEMBERS_REQUEST = 320;
    private static final int CHAT_REACTIONS_REQUEST = 687;

    public static final String MODE_LIKES = "likes";
    public static final String MODE_DOWNVOTES = "downvotes";
    public static final String MODE_IDEA = "idea";
    public static final String MODE_CHAT = "chat";

    private String feedId;
    private String commentId;
    private String docId;
    private String type;
    private String mode;
    private String messageId;
    private AllMembersAdapter adapter;
    /**
     * The adapter's backing list, cleared and refilled on every showMembers.
     */
    private final Vector<MMember> members = new Vector<>();

    /**
     * Key of a reaction type's member list in Cache.allLikeList; "" and "ALL" stand for every
     * reaction.
     */
    public static String getReactionTypeRequest(String type) {
        // Null, blank or any letter case of "all" maps to "ALL"; any other type is returned
        // unchanged, so "Haha" stays "Haha".
        if (type == null || type.trim().isEmpty() || type.equalsIgnoreCase("ALL")) {
            return "ALL";
        }
        return type;
    }

    /**
     * messageId is stored under "conv_message_id", the key that onViewCreated reads back.
     */
    public static ListMemberReactionFragmentNew newInstance(String mode, String feedId, String commentId, String type, String messageId) {
        ListMemberReactionFragmentNew fragment = new ListMemberReactionFragmentNew();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        args.putString("feedId", feedId);
        args.putString("commentId", commentId);
        args.putString("type", type);
        args.putString("conv_message_id", messageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.like_members_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        // A missing mode falls back to likes, and a missing type to "", which maps to the "ALL"
        // key.
        mode = args.getString("mode", MODE_LIKES);
        feedId = args.getString("feedId");
        commentId = args.getString("commentId");
        docId = args.getString("docId");
        type = args.getString("type", "");
        messageId = args.getString("conv_message_id");

        ListView listView = view.findViewById(R.id.members_list);
        adapter = new AllMembersAdapter(members, requireActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> openProfile((MMember) adapter.getItem(position)));

        // The spinner shows only while a request is pending, and showMembers hides it.
        if (Utility.isNetworkAvailable(requireContext())) {
            view.findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            sendRequest();
        } else {
            showMembers();
        }
    }

    private void sendRequest() {
        // Downvotes need only the comment id, idea votes need the feed id and type, and chat
        // reactions need the message id.
        switch (mode) {
            case MODE_DOWNVOTES:
                RequestUtility.sendDownvoteMembersRequest(this, commentId, null);
                break;
            case MODE_IDEA:
                RequestUtility.sendIdeaLikeMembersRequest(this, feedId, IDEA_VOTES_REQUEST, type);
                break;
            case MODE_CHAT:
                RequestUtility.getChatReactionsRequest(this, messageId);
                break;
            default:
                // Only the default likes mode looks at docId; a non-null docId sends the file
                // request and skips the feed or comment request.
                if (docId != null) {
                    RequestUtility.getFileLikeList(docId, this);
                    break;
                }
                // The last argument is "" when the type maps to "ALL" and the type itself
                // otherwise; for example "all" gives "" and "Wow" gives "Wow".
                RequestUtility.sendLikeMembersRequest(this, feedId, commentId, LIKE_MEMBERS_REQUEST, type,
                        "ALL".equals(getReactionTypeRequest(type)) ? "" : type);
        }
    }

    /** The members of this page's reaction, from the lists the response filled. */
    private List<EngageUser> currentMembers() {
        List<EngageUser> list = null;
        // Downvotes always read Cache.likeList. Other modes read Cache.allLikeList under the
        // type's key, and fall back to Cache.likeList when that key has no entry.
        if (!MODE_DOWNVOTES.equals(mode)) {
            list = Cache.allLikeList.get(getReactionTypeRequest(type));
        }
        return list != null ? list : Cache.likeList;
    }

    private void showMembers() {
        View view = getView();
        // A response may arrive after the view is destroyed or before the adapter exists; in that
        // case nothing is drawn.
        if (view == null || adapter == null) {
            return;
        }
        members.clear();
        for (EngageUser user : currentMembers()) {
            // Each user is wrapped in an MMember that carries the user's id, with the other fields
            // zeroed or empty; this is what the adapter lists.
            members.add(new MMember(user.id, user, 0, 0, "", (byte) 0, false, (byte) 0));
        }
        adapter.setData(members);
        adapter.notifyDataSetChanged();
        view.findViewById(R.id.progress_large).setVisibility(View.GONE);
        TextView empty = view.findViewById(R.id.empty_list_label);
        empty.setVisibility(members.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openProfile(MMember member) {
        if (member == null || member.user == null) {
            return;
        }
        String felixId = member.user.id;
        // The signed-in user's own id, compared ignoring case, opens the self profile; any other
        // id opens a colleague profile.
        Intent intent = new Intent(requireActivity(), felixId.equalsIgnoreCase(Engage.felixId) ? SelfProfileView.class : ColleagueProfileView.class);
        intent.putExtra("felixId", felixId);
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).isActivityPerformed = true;
        }
        startActivity(intent);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = transaction.mResponse;
        // Without a host activity the response is returned without touching the UI.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // An error with a blank message shows no toast, but the list is still redrawn from
                // whatever the cache holds.
                if (response.isError && response.errorString != null && !response.errorString.trim().isEmpty()) {
                    Utility.showHeaderToast(getActivity(), response.errorString, Toast.LENGTH_SHORT);
                }
                showMembers();
            });
        }
        return response;
    }
}
