/*
 * Lists the skills in the shared Cache.skillsList and tracks the checked ones in the adapter's own
 * list, kept apart from the cache. Pages come from request 83: once at start when the cache is
 * empty, then when the list is scrolled to its end. cacheModified parses each answer into a page
 * and posts message 2 to uiHandler. handleUI appends the new skills to the cache and uses the page
 * size to decide whether more remain. isLoading keeps the scroll listener from asking again while
 * a request is pending, and hasMore stops paging after a short or failed page.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.handler.MangoUIHandler;
import com.ms.engage.model.SkillModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;

import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Skill picker of EditProfileScreen: the domain's skills (Cache.skillsList, 20 a page) as a
 * checkable list, starting from the "selectedSkills" argument. The host reads the picks from
 * skillsAdapter.tempSkillList when the user confirms.
 */
public class SelectSkillsFragment extends Fragment implements ICacheModifiedListener, IUIHandlerListener {
    private static final String TAG = "SelectSkillsFragment";
    /**
     * Expected page length; a page of exactly this size means more may follow.
     */
    private static final int PAGE_SIZE = 20;

    public SkillsAdapter skillsAdapter;
    private ProgressBar progressBar;
    private MangoUIHandler uiHandler;
    /**
     * Set in loadSkills and cleared in handleUI after either success or failure.
     */
    private boolean isLoading;
    private boolean hasMore = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_skills, container, false);
        ArrayList<SkillModel> selected = getArguments() != null ? getArguments().getParcelableArrayList("selectedSkills") : null;
        // A copy of the argument list, so checking and unchecking never change the caller's list.
        skillsAdapter = new SkillsAdapter(selected != null ? new ArrayList<>(selected) : new ArrayList<>());
        RecyclerView recyclerView = view.findViewById(R.id.select_skills_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(skillsAdapter);
        // The next page is asked for when the list is scrolled to its end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom, so the next page is requested
                // there unless one is pending or the last page was short.
                if (!rv.canScrollVertically(1) && hasMore && !isLoading)
                    loadSkills(false);
            }
        });
        progressBar = view.findViewById(R.id.select_skills_progress);
        uiHandler = new MangoUIHandler(getActivity(), this);
        // Skills already cached are reused without a request.
        if (Cache.skillsList.isEmpty()) {
            loadSkills(true);
        } else {
            // Guesses from the cached count: 40 skills (two full pages) allow another request,
            // while 37 do not.
            hasMore = Cache.skillsList.size() % PAGE_SIZE == 0;
            progressBar.setVisibility(View.GONE);
        }
        return view;
    }

    private void loadSkills(boolean isRefresh) {
        isLoading = true;
        // A refresh starts at offset 0; otherwise the offset is the cached count, for example 20
        // after one page.
        RequestUtility.sendSkillsRequest(this, isRefresh, isRefresh ? 0 : Cache.skillsList.size());
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // Outside a BaseActivity, the transaction's own response is used without the base
        // handling.
        MResponse response = getActivity() instanceof BaseActivity
                ? ((BaseActivity) getActivity()).cacheModified(transaction) : transaction.mResponse;
        // Only unhandled answers to the skills request (83) are parsed; everything else is
        // returned unchanged.
        if (transaction.requestType == 83 && response != null && !response.isHandled) {
            ArrayList<SkillModel> page = new ArrayList<>();
            if (!response.isError) {
                Object list = transaction.mResponse.response.get(Constants.PROFILE_ABOUT_ME_SKILLS);
                if (list instanceof ArrayList) {
                    for (Object item : (ArrayList) list) {
                        // Each entry is cast to a map; String.valueOf turns a missing id or name
                        // into the text "null".
                        HashMap map = (HashMap) item;
                        page.add(new SkillModel(String.valueOf(map.get("id")), String.valueOf(map.get("name"))));
                    }
                }
            } else {
                Log.d(TAG, "cacheModified() : " + response.errorString);
            }
            // Sends an empty page with arg2 4 on error; success uses arg2 3.
            uiHandler.sendMessage(uiHandler.obtainMessage(2, 83, response.isError ? 4 : 3, page));
        }
        return response;
    }

    @Override
    public void handleUI(Message message) {
        // Other messages are ignored, with no base handling here.
        if (message.what != 2 || message.arg1 != 83)
            return;
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        if (message.arg2 == 3) {
            ArrayList<SkillModel> page = (ArrayList<SkillModel>) message.obj;
            for (SkillModel skill : page) {
                // Skips skills whose id is already cached, so a page that overlaps earlier ones
                // adds no duplicates.
                if (Cache.skillsList.getElement(skill.id) == null)
                    Cache.skillsList.add(skill);
            }
            // Counts received items, duplicates included: a full page of 20 allows another
            // request, and 12 items end paging.
            hasMore = page.size() == PAGE_SIZE;
            skillsAdapter.notifyDataSetChanged();
        } else {
            // A failed page stops further paging for this view, and the rows already shown stay.
            hasMore = false;
        }
    }

    /** Rows of Cache.skillsList; tempSkillList holds the skills checked so far. */
    public class SkillsAdapter extends RecyclerView.Adapter<SkillsAdapter.ViewHolder> {
        /**
         * Public so the host can read the picks; it starts as the copy of the argument list.
         */
        public ArrayList<SkillModel> tempSkillList;

        SkillsAdapter(ArrayList<SkillModel> selected) {
            tempSkillList = selected;
        }

        /**
         * Matches by id rather than by object, so skills passed in as arguments are found among
         * the cache's objects; returns -1 when the skill is absent.
         */
        private int indexOfSelected(String id) {
            for (int i = 0; i < tempSkillList.size(); i++) {
                if (tempSkillList.get(i).id.equals(id))
                    return i;
            }
            return -1;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_skill_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Rows index the cache directly, so new pages appear after notifyDataSetChanged.
            SkillModel skill = Cache.skillsList.get(position);
            holder.nameView.setText(skill.name);
            holder.nameView.setChecked(indexOfSelected(skill.id) != -1);
            // The index is looked up again at tap time, since tempSkillList may have changed after
            // binding.
            holder.nameView.setOnClickListener(v -> {
                int index = indexOfSelected(skill.id);
                if (index != -1)
                    tempSkillList.remove(index);
                else
                    tempSkillList.add(skill);
                // Checks the row when the skill was just added (index was -1) and unchecks it when
                // removed; only this row is updated.
                holder.nameView.setChecked(index == -1);
            });
        }

        @Override
        public int getItemCount() {
            return Cache.skillsList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final AppCompatCheckedTextView nameView;

            ViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.name);
            }
        }
    }
}
