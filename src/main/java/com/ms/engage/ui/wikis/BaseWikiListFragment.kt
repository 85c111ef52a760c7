/*
 * Provides the shared list behaviour for the wiki screens hosted by WikiListView, with subclasses
 * supplying setListData, setEmptyViewText, sendRequest and onRefresh. It fills a WikiAdapter from
 * wikiList and acts as the click listener for rows, the per-row more button, the confirm-dialog
 * buttons and the bulk action buttons. Tapping more stores the row position in selectedPotions and
 * opens the shared bottom sheet. For non-draft lists it may also ask the server for the allowed
 * actions, whose reply arrives in handleUI and rebuilds the sheet. A picked menu item goes through
 * menuItemClick, which reads selectedPotions, so the more tap must come first. Screens launched
 * with request codes 10001 or 40001 trigger a refresh when they return OK with a non-empty wikiID.
 */
package com.ms.engage.ui.wikis

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Post
import com.ms.engage.Cache.PostPageBaseModel
import com.ms.engage.R
import com.ms.engage.model.MAMenuItem
import com.ms.engage.ui.DraftWikisFragment
import com.ms.engage.ui.MoveWiki
import com.ms.engage.ui.NewReaderPostDetailActivity
import com.ms.engage.ui.PostView
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.ProjectDetailsView
import com.ms.engage.ui.ShareDocumentLink
import com.ms.engage.ui.ShareScreen
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.BottomSheetMenu
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

@Suppress("DEPRECATION")
abstract class BaseWikiListFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, View.OnClickListener {
    var isGotEmpty = false
    /**
     * Guards onLoadMore so that only one page request is sent at a time; this class only ever sets
     * it to true, so a further page is requested only after it is cleared again.
     */
    var isReqSend = false
    var wiki: PostPageBaseModel? = null

    var postAdapter: WikiAdapter? = null
    internal var actionsDialog: Dialog? = null
    /**
     * Adapter position of the row whose more button was tapped last; menuItemClick uses it to find
     * the Post the chosen action applies to.
     */
    private  var selectedPotions: Int = 0
    /**
     * Shared by the single-wiki delete prompt (action 108) and the delete-all prompt, so
     * dismissDeleteDialog closes whichever one is open.
     */
    internal var deleteDialog: AppCompatDialog? = null
    /**
     * A single instance is reused for every row, which is why onClick dismisses any dialog it
     * still shows before showing it again.
     */
    internal var bottomSheetMenu: BottomSheetMenu? = BottomSheetMenu()
    var wikiList: ArrayList<Post> = ArrayList<Post>()

    /**
     * Handles a tap on a bottom-sheet entry; each entry carries an Int action code as its tag, and
     * a code with no branch below, such as 104, only closes the sheet.
     */
    internal var menuItemClick: View.OnClickListener = object: View.OnClickListener {
        override fun onClick(v: View) {
            if (this@BaseWikiListFragment.bottomSheetMenu != null) {
                this@BaseWikiListFragment.bottomSheetMenu?.dismiss()
            }
            // The Post is looked up again by position instead of being taken from the sheet, so it
            // depends on onClick having set selectedPotions for this same row.
            val selectfeed: Post = (this@BaseWikiListFragment.postAdapter as WikiAdapter).getItem(this@BaseWikiListFragment.selectedPotions)
            when (v.getTag() as Int) {
                101  -> {
                    val intent = Intent(this@BaseWikiListFragment.context, ShareDocumentLink::class.java)
                    intent.putExtra("fromWiki", true)
                    intent.putExtra("wiki_name", selectfeed.name)
                    intent.putExtra("docLink", selectfeed.mLink)
                    this@BaseWikiListFragment.startActivity(intent)
                }
                102  -> RequestUtility.sendPinWikiRequest(this@BaseWikiListFragment.parentActivity, selectfeed, this@BaseWikiListFragment.context)
                103  -> {
                    val intent = Intent(this@BaseWikiListFragment.parentActivity, PostView::class.java)
                    intent.putExtra("id", selectfeed.id)
                    intent.putExtra("action", "Wikis")
                    // The post's own type is the default, but a "type" extra on the host
                    // activity's intent overrides it and adds fromDetails; for example, a host
                    // type of 1 also passes the post's conversation_id as team_id.
                    var type: Int = selectfeed.type
                    val othis = this@BaseWikiListFragment.parentActivity.getIntent()
                    if (othis.getExtras() != null) {
                        val bundle = othis.getExtras() as Bundle
                        if (bundle.containsKey("type") == true) {
                            type = bundle.getInt("type")
                            intent.putExtra("fromDetails", true)
                            if (type == 1) {
                                intent.putExtra("team_id", StringBuilder().append("").append(selectfeed.conversation_id).toString())
                            }
                        }
                    }
                    intent.putExtra("type", type)
                    intent.putExtra("showHeader", true)
                    intent.putExtra("isSubWiki", true)
                    this@BaseWikiListFragment.parentActivity.isActivityPerformed = true
                    // Request code 40001 is one of the two codes onActivityResult answers with a
                    // list refresh.
                    this@BaseWikiListFragment.startActivityForResult(intent, 40001)
                }
                105  -> {
                    UiUtility.handleRenamePost(this@BaseWikiListFragment.context, DIALOG_CHOICE_PROCESSING, selectfeed,  this@BaseWikiListFragment.parentActivity)
                }
                106  -> {
                    RequestUtility.sendDuplicateWiki(this@BaseWikiListFragment.parentActivity, selectfeed.id, this@BaseWikiListFragment.context)
                }
                108  -> {
                    deleteDialog = UiUtility.getDialogBox(this@BaseWikiListFragment.activity, this@BaseWikiListFragment, getString(R.string.str_delete), StringBuilder()
                        .append(getString(R.string.delete_alert_are_you_sure_you)).append(" ")
                        .append(getString(R.string.str_wiki)).append("?").toString())
                    // The wiki id is stored on the Yes button; onClick reads it back as a String
                    // when the user confirms.
                    deleteDialog!!.findViewById<View>(R.id.signout_yes_btn_id)!!.setTag(selectfeed.id)
                    // An extra warning line is shown only when the wiki has child wikis.
                    if (selectfeed.children_count > 0) {
                        (deleteDialog!!.findViewById<View>(R.id.message_txt2) as TextView).setText(R.string.deleted_wiki_warning)
                        deleteDialog!!.findViewById<View>(R.id.message_txt2)!!.setVisibility(View.VISIBLE)
                    }
                    deleteDialog!!.show()
                }
                107  -> {
                    val intent = Intent(this@BaseWikiListFragment.context, MoveWiki::class.java)
                    intent.putExtra("wikiID", selectfeed.id)
                    intent.putExtra("type", selectfeed.type)
                    this@BaseWikiListFragment.parentActivity.isActivityPerformed = true
                    this@BaseWikiListFragment.startActivityForResult(intent, 40001)
                }
                109  -> {
                    // The header loader started here is hidden again in handleUI when a message
                    // with what == 1 arrives.
                    this@BaseWikiListFragment.parentActivity.headerBar.showProgressLoaderInUI()
                    RequestUtility.sendDiscardDraftWikiRequest(this@BaseWikiListFragment.parentActivity, selectfeed.id)
                }
                110  -> {
                    // Only posts of type 3 open the share screen; for any other type this action
                    // does nothing.
                    if (selectfeed.type == 3) {
                        val intent = Intent(this@BaseWikiListFragment.parentActivity, ShareScreen::class.java)
                        intent.putExtra("wikiID", selectfeed.id)
                        intent.putExtra("isDraftWiki", true)
                        intent.putExtra("FILTER_STRING", this@BaseWikiListFragment.getString(R.string.create_a_wiki))
                        this@BaseWikiListFragment.parentActivity.isActivityPerformed = true
                        this@BaseWikiListFragment.parentActivity.startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Routes server replies. When what != 1, arg1 == -129 reloads the list and closes the
     * processing dialog, and anything else goes to the host. When what == 1, the header loader is
     * hidden, and arg1 == 390 is handled against the bottom sheet. For example, what=1, arg1=390,
     * arg2=3 with a Post in obj rebuilds the sheet's items for that Post.
     */
    open fun handleUI(message: Message) {
        if (message.what != 1) {
            if (message.arg1 == -129) {
                setListData(false)
                ProgressDialogHandler.dismiss(parentActivity, DIALOG_CHOICE_PROCESSING)
                return
            }
            parentActivity.handleUiInParent(message)
            return
        }
        parentActivity.headerBar.hideProgressLoaderInUI()
        if (message.arg1 == 390) {
            if (message.arg2 == 3) {
                if (bottomSheetMenu == null) {
                    return
                }
                val data = message.obj
                if (data != null) {
                    // Rebuild the open bottom sheet with the menu items allowed for this wiki
                    val post: Post = data as Post
                    var menuItems = ArrayList<MAMenuItem?>()
                    UiUtility.getBottomMenus(menuItems, post, context, false, this is DraftWikisFragment)
                    bottomSheetMenu!!.clearData()
                    bottomSheetMenu!!.menuItems.addAll(menuItems)
                    // The sheet is redrawn 200 ms later on the recycler's queue, while its
                    // progress indicator is hidden right away at the end of this branch.
                    requireView().findViewById<SwipeMenuRecyclerView>(R.id.wikiRecycler).postDelayed({
                        bottomSheetMenu!!.notifyData()
                    }, 200)
                }
            }else if(bottomSheetMenu == null) {
                return
            }
            bottomSheetMenu!!.hideProgress()
            return
        }
        // Every other what == 1 reply is left to the host activity.
        parentActivity.handleUiInParent(message)
    }

    override fun onLoadMore() {
        if (!isReqSend) {
            sendRequest()
            isReqSend = true
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Colours the pull-to-refresh spinner and sets up the recycler's decoration together with
        // its offline empty layout.
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout, context)
        UiUtility.setRecyclerDecoration(
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.wikiRecycler), R.id.offline_empty_list_layout, activity, requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout
        )
        // Casting the host again here means any activity that is not a WikiListView fails with
        // ClassCastException.
        parentActivity = activity as WikiListView
        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).setOnRefreshListener(this)
        setEmptyViewText()
        updateEmptyView()
    }

    override fun onResume() {
        super.onResume()
        if (view != null) {
            // The list is reloaded on resume only while the host's search query is empty, so an
            // active search result is not overwritten.
            if (parentActivity.getSearchQuery().length == 0) {
                setListData()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wiki_fragment, container, false)
    }

    fun buildListView() {
        // The load-more flag depends only on size: 20 or more items gives true and 19 gives false.
        val showLoadMore: Boolean = wikiList.size >= LIST_SIZE
        if (postAdapter == null) {
            val postAdapter = WikiAdapter(wikiList, requireContext(), this, this, (requireView().findViewById<View> (R.id.wikiRecycler)as SwipeMenuRecyclerView))
            this.postAdapter = postAdapter
            postAdapter?.setNoFooter(showLoadMore)
            if (this is AllWikiFragment) {
                postAdapter?.setWikisId(Constants.ALL_WIKIS_ID)
            }
            (requireView().findViewById<View> (R.id.wikiRecycler)as SwipeMenuRecyclerView).setAdapter(postAdapter)
        } else {
            postAdapter?.setNoFooter(showLoadMore)
            if (this is AllWikiFragment) {
                postAdapter?.setWikisId(Constants.ALL_WIKIS_ID)
            }
            // On later calls the existing adapter is kept and given the current list, followed by
            // a full redraw.
            postAdapter?.setData(wikiList)
            postAdapter?.notifyDataSetChanged()
        }
        // For AllWikiFragment the footer flag ends up false whatever the list size was.
        if (this is AllWikiFragment) {
            postAdapter?.setNoFooter(false)
        }
    }

    fun search(searchKey: String) {
        if (postAdapter != null) {
            // A footer is allowed only with no search text and a full page: an empty key with 25
            // wikis gives true, while "abc" gives false.
            postAdapter?.setFooter(searchKey.length == 0 && wikiList.size >= LIST_SIZE)
        }
        if (postAdapter != null) {
            postAdapter?.getFilter()?.filter(searchKey)
        }
    }

    companion object {
        /**
         * Key of the processing dialog; it is passed to the rename helper and used by handleUI to
         * dismiss that dialog.
         */
        const val DIALOG_CHOICE_PROCESSING = "3"
        /**
         * Number of items in a full page; lists at least this long are treated as possibly having
         * more to load.
         */
        const val LIST_SIZE = 20
    }

    /**
     * Enables or disables the delete-all, duplicate and move-all buttons by attaching or removing
     * this fragment as their listener and switching their colour.
     */
    private fun updateActionButtons(isActionAvailable: Boolean) {
        if (isActionAvailable) {
            requireView().findViewById<View>(R.id.deleteAll).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.deleteAll).setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
            requireView().findViewById<View>(R.id.duplicate).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.duplicate).setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_color))
            requireView().findViewById<TextView>(R.id.moveAll).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.moveAll).setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_color))
        } else {
            // Disabling also empties the adapter's selection, so this branch needs postAdapter to
            // be non-null.
            postAdapter!!.getSelectedPost().clear()
            requireView().findViewById<TextView>(R.id.deleteAll).setOnClickListener(null)
            requireView().findViewById<TextView>(R.id.deleteAll).setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_about))
            requireView().findViewById<TextView>(R.id.duplicate).setOnClickListener(null)
            requireView().findViewById<TextView>(R.id.duplicate).setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_about))
            requireView().findViewById<TextView>(R.id.moveAll).setOnClickListener(null)
            requireView().findViewById<TextView>(R.id.moveAll).setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_about))
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.more_action_wiki -> {
                actionsDialog?.dismiss()
                // The more button's tag holds the row's adapter position.
                selectedPotions = view.tag as Int
                val post = postAdapter!!.getItem(selectedPotions)
                // The row is marked as selected and redrawn so it stands out while the sheet is
                // open.
                postAdapter!!.setSelectedPosition(selectedPotions)
                postAdapter!!.notifyItemChanged(selectedPotions)
                val menuItems = java.util.ArrayList<MAMenuItem?>()
                val context = this.context
                val isDraft = this is DraftWikisFragment
                post.apply {
                    UiUtility.getBottomMenus(menuItems, this, context, false, isDraft)
                    // The sheet is shown only when at least one action is allowed for this post.
                    if (menuItems.size != 0) {
                        bottomSheetMenu!!.setMenuItems(menuItems)
                        bottomSheetMenu!!.setListener(menuItemClick)
                        bottomSheetMenu!!.setPost(this)
                        bottomSheetMenu!!.setStateExpanded(true)
                        bottomSheetMenu!!.getDialog()?.apply {
                            if (this.isShowing) {
                                this.dismiss()
                            }
                        }
                        bottomSheetMenu!!.show(requireActivity().supportFragmentManager, "bottom")
                        // For non-draft posts without isExploredPermission, the sheet shows
                        // progress while the allowed actions are fetched; handleUI fills them in
                        // on the 390/3 reply.
                        if (!isExploredPermission && !isDraft) {
                            bottomSheetMenu!!.showProgress()
                            RequestUtility.sendWikiAction(this@BaseWikiListFragment.parentActivity, this, context)
                        }
                        bottomSheetMenu!!.setDismissListener(WikiDismissListener(this@BaseWikiListFragment))
                    }
                }
            }

            R.id.signout_yes_btn_id -> {
                dismissDeleteDialog()
                RequestUtility.sendDeletePost(
                    parentActivity,
                    view.tag as? String ?: return, context, true, null, null
                )
            }

            // The No button and duplicate both only close the confirm dialog.
            R.id.signout_no_btn_id, R.id.duplicate -> {
                dismissDeleteDialog()
            }

            R.id.deleteAll -> {
                dismissDeleteDialog()
                deleteDialog = UiUtility.getDialogBox(
                    activity,
                    this,
                    R.string.str_remove,
                    R.string.delete_all_wiki
                )
                deleteDialog!!.show()
                // Builds a short message with the number of selected wikis to delete; moveAll
                // below does the same for moving.
                MAToast.makeText(
                    context,
                    "${postAdapter!!.getSelectedPost().size} to delete", Toast.LENGTH_SHORT
                )
            }

            R.id.moveAll -> {
                dismissDeleteDialog()
                MAToast.makeText(
                    context,
                    "${postAdapter!!.getSelectedPost().size} to move", Toast.LENGTH_SHORT
                )
            }

            // A checkbox change enables the bulk buttons when anything is selected and disables
            // them when nothing is.
            R.id.checkBox -> {
                postAdapter?.let {
                    if (it.getSelectedPost().size == 0) {
                        updateActionButtons(false)
                    } else {
                        updateActionButtons(true)
                    }
                }
            }

            R.id.post_container -> {
                // The row's tag must be a Post; otherwise the tap is ignored.
                val post = if (view.tag != null && view.tag is Post) {
                    view.tag as? Post ?: return
                } else { return }
                // Drafts open the share screen; inside the all-wikis tab of a non-project list the
                // host switches to a project fragment for the post; every other case opens the
                // wiki itself.
                if (this is DraftWikisFragment) {
                    shareDraftWiki(post)
                } else if (parentActivity.getCurrentFragment() is AllWikiFragment && this !is ProjectWikiFragment && postAdapter != null) {
                    parentActivity.attachProjectFragment(post)
                } else {
                    onItemClick(post)
                }
            }

            R.id.sub_post_container -> {
                val post = if (view.tag != null && view.tag is Post) {
                    view.tag as? Post ?: return
                } else { return }
                onItemClick(post)
            }
        }
    }

    /**
     * Sends the same extras as menu action 110, but without checking the post type.
     */
    private fun shareDraftWiki(post: Post) {
        val intent = Intent(
            parentActivity,
            ShareScreen::class.java
        )
        intent.putExtra("wikiID", post.id)
        intent.putExtra("isDraftWiki", true)
        intent.putExtra("FILTER_STRING", getString(R.string.create_a_wiki))
        parentActivity.isActivityPerformed = true
        parentActivity.startActivity(intent)
    }

    /**
     * Subclasses reload wikiList and the adapter here; showList defaults to false, as used by
     * handleUI and onResume.
     */
    abstract fun setListData(showList: Boolean = false)

    abstract fun setEmptyViewText()

    /**
     * Attaches the offline layout as the recycler's empty view and fills it with the draft-wiki
     * image and a "no wikis" message; subclasses may override it.
     */
    open fun updateEmptyView() {
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.wikiRecycler)
            .setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view)
            .setImageResource(R.drawable.draft_wiki_empty)

        requireView().findViewById<TextView>(R.id.emptyView).text =
            String.format(getString(R.string.str_format_no_available), getString(R.string.str_wikis))
    }

    private fun dismissDeleteDialog() {
        // Hides the soft keyboard before closing the dialog.
        Utility.hideKeyboard(this.activity)
        deleteDialog?.dismiss()
    }

    abstract fun sendRequest()

    open fun onItemClick(selPost: Post) {
            val intent = Intent(context, NewReaderPostDetailActivity::class.java)
            intent.putExtra("id", selPost.id)
            intent.putExtra("type", 3)
            intent.putExtra("post_type", "W")
            intent.putExtra("isFromLink", true)
            intent.putExtra("headertitle", selPost.name ?: "")
            intent.putExtra("showHeaderBar", true)
            // When the host activity has a parent, the parent must be a ProjectDetailsView and
            // launches the screen, so the result goes to that parent rather than to
            // onActivityResult here.
            if (requireActivity().parent != null) {
                (requireActivity().parent as ProjectDetailsView).markActivityAsPerformed()
                (requireActivity().parent as ProjectDetailsView).startActivityForResult(intent, 10001)
            } else {
                parentActivity.isActivityPerformed = true
                startActivityForResult(intent, 10001)
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results from the two request codes used in this class are handled, and a missing
        // data intent is ignored.
        if ((requestCode == 10001 || requestCode == 40001) && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return
            }
            var wikiID: String? = data.getStringExtra("wikiID")
            // A refresh starts only if the result names a wiki; the spinner is set first so the
            // user sees the reload that onRefresh, left to subclasses, performs.
            if (wikiID != null && wikiID.length != 0) {
                (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing =
                    true
                onRefresh()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Setting the host this early makes it available to the click and message handlers before
        // onActivityCreated runs.
        parentActivity = activity as WikiListView
    }

    /**
     * Accessing this before onAttach throws, since it is lateinit.
     */
    lateinit var parentActivity: WikiListView

}
