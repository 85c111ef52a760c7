/*
 * Shows the members of a team, group, department or ad hoc conversation and lets permitted users
 * add, remove or promote them. onCreate resolves the Project from the teams cache, the
 * conversation cache or the last team search, and onResume then loads members from Cache or
 * requests them from the server in pages of 500. Server replies reach cacheModified, which posts
 * coded messages to mHandler, and handleUI then rebuilds the recycler list, shows the empty state
 * or shows a toast. Tapping a member opens a profile or a bottom sheet of admin actions, whose
 * requests come back through the same path. The static projectId and activityRef are shared by
 * every instance; onDestroy resets projectId and onStart restores activityRef.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.text.CommonHelpers;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.people.ColleaguesRecyclerAdapter;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.BigramHeaderAdapterColleague;
import com.ms.engage.widget.recycler.IndexFastScrollRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.StickyHeadersBuilder;
import com.ms.engage.widget.recycler.StickyHeadersItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

public class ProjectMembersScreen extends ProjectBaseActivity implements IPushNotifier, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, OnComposeActionTouch {

    private static final String LOG_TAG = ProjectMembersScreen.class.getSimpleName();
    public static String query;
    /**
     * Static, so a later instance overwrites it. It is set from the "projectId" extra in onCreate,
     * used for every project lookup and for the 1015 result, and reset to "" in onDestroy.
     */
    public static String projectId = "";
    SwipeRefreshLayout swipeRefreshLayout;
    IndexFastScrollRecyclerView colleaguesRecyclerView;
    ColleaguesRecyclerAdapter colleaguesAdapter;
    /**
     * Holds the vector last returned by Cache.getProjectMembers. openTaskList replaces the
     * reference instead of filling it, handleUI rebuilds the list from it, and onDestroy sets it
     * to null.
     */
    Vector<EngageUser> members = new Vector<>();
    /**
     * selectedColleague is set when a member row is tapped, before the bottom sheet opens.
     * actionUser is copied from it when a sheet item is clicked, and openDirectChat and
     * sendDirectMessage read actionUser.
     */
    EngageUser selectedColleague, actionUser;
    /**
     * Static weak reference used as the context and listener in most calls. It is set in onCreate
     * and recreated in onStart if it has been cleared.
     */
    private static WeakReference<ProjectMembersScreen> activityRef;
    private MAToolBar toolBar;
    private String pushMessage = "";
    private EditText searchEditText;
    public boolean showHeader = true;
    /**
     * Set to true by makeActivityPerfromed when this screen starts its own navigation, and reset
     * in onResume. onPause consults the parent's pause state only while this is false.
     */
    public boolean isKeyPressed = false;

    Dialog dialog;
    private PopupWindow moreOptionsPopup;
    /**
     * Recomputed in buildColleaguesListView from the list size. cacheModified also clears it when
     * a member page returns fewer than 500 entries. It decides whether the adapter shows a loading
     * footer.
     */
    boolean hasMoreMembers = true;
    private Project project;
    /**
     * Copied into Cache.searchTeamMembers by openProfile, but only when it is non-empty.
     */
    private Vector<EngageUser> teamMemberSearchResults;
    private Vector<EngageUser> colleagueSearchResults;
    BigramHeaderAdapterColleague headerAdapter;
    StickyHeadersItemDecoration stickyHeaderDecoration;
    /**
     * A single sheet is reused: each member tap replaces its items, listener and title before
     * showing it.
     */
    BottomSheetMenu bottomSheetMenu = new BottomSheetMenu();

    /**
     * Runs on the UI thread (ThreadManager hands each finished transaction to the main looper);
     * errors are posted to mHandler, and handleUI does that UI work.
     */
    @Override
	public MResponse cacheModified(MTransaction mTransaction) {

		// Read before the base call because the error branch below looks up the "CO" key in this
		// table.
		HashMap responseTable = mTransaction.mResponse.response;

		// The base class processes the transaction first. If it marks the response handled, this
		// method only hides the loader and returns.
		MResponse mResponse = super.cacheModified(mTransaction);
		int requestType = mTransaction.requestType;

		// When this screen is embedded in ProjectDetailsView, the progress loader lives in the
		// parent's header bar; otherwise it lives in this screen's own toolbar.
		if (getParent() != null) {
			((ProjectDetailsView) getParent()).headerBar.hideProgressLoaderInUI();
		} else {
			if (toolBar != null)
				toolBar.hideProgressLoaderInUI();
		}

		if (mResponse.isHandled) {
			return mResponse;
		}

		if (mResponse.isError) {
			String errorMessage = mResponse.errorString;
			// A "CO" value of HANDLE_INVALID_SESSION closes the screen, and any other "CO" value
			// is ignored. An error without "CO" is posted as what=1, arg1=4, arg2=request type,
			// obj=error text, so handleUI can show the empty state for a failed type 112 request.
			if (responseTable.containsKey("CO")) {
				String userAction = responseTable.get("CO").toString();
				if (userAction.equals("HANDLE_INVALID_SESSION")) {
					isActivityPerformed = true;
					finish();
				}
			} else {
				Message message = Message.obtain(mHandler, 1, 4, requestType, errorMessage);
				mHandler.sendMessage(message);
				if (swipeRefreshLayout != null)
					swipeRefreshLayout.setRefreshing(false);
			}
		} else {
			switch (requestType) {
			// Types 273 and 28 are the member-removal requests built in onClick (POST for teamType
			// 4, PUT otherwise). A reply that has "data" posts what=2, arg1=28, so handleUI
			// rebuilds the list from members.
			case 273:
			case 28: {
				if (responseTable.get("data") == null)
					break;

				Message message = Message.obtain(mHandler, 2, 28, 3);
				mHandler.sendMessage(message);
				break;
			}
			// Posts what=2, arg1=-186, arg2=3, which makes handleUI reload members through
			// openTaskList(true) and stop the refresh spinner.
			case 427:
			case 431: {
				Message message = Message.obtain(mHandler, 2, -186, 3);
				mHandler.sendMessage(message);
				break;
			}
			case 412: {
				// extraInfo must be a String map holding "searchString". The query travels with
				// the message so handleUI can drop results for text the user has since changed.
				@SuppressWarnings("unchecked")
				HashMap<String, String> map2 = (HashMap<String, String>) mTransaction.extraInfo;
				Message message = Message.obtain(mHandler, 1, requestType, 3, map2.get("searchString"));
				mHandler.sendMessage(message);
				break;
			}
            // Type 112 is the member page request sent by openTaskList, onLoadMore and onRefresh.
            // Only an error_code equal to the string "200" counts as success, and the list is read
            // from data.members.
            case 112:{
                String tag = ProjectMembersScreen.class.getSimpleName();
                CommonHelpers.logBuilderMap(new StringBuilder().append("gotResponse() - response :: "), mTransaction.mResponse.response, tag);
                if (mTransaction.mResponse.response.containsKey("error_code")) {
                    Object strErrorCode = mTransaction.mResponse.response.get("error_code");
                    if (strErrorCode.equals("200")) {
                        ArrayList<Object> members = null;
                        if (mTransaction.mResponse.response.get("data") != null) {
                            HashMap<String, Object> object = (HashMap<String, Object>) mTransaction.mResponse.response.get("data");
                            members = (ArrayList<Object>) object.get("members");
                        }
                        // If data or members is missing, nothing is posted and the spinner keeps
                        // running. A non-empty page posts -186 with arg2 3 (reload from cache); an
                        // empty page posts -186 with arg2 4 (empty state or "no members" toast).
                        if (members != null) {
                            if (members.size() > 0) {
                               Message message = Message.obtain(mHandler, 2, -186, 3);
                               mHandler.sendMessage(message);
                               // A short page means the server has nothing further: for example,
                               // 120 entries is less than 500, so hasMoreMembers becomes false.
                               if (members.size() < Integer.valueOf("500")){
                                   hasMoreMembers = false;
                               }
                            } else {
                                Message message = Message.obtain(mHandler, 2, -186, 4);
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                }
                break;
            }
			default: {
				break;
			}
			}
		}
		return mResponse;
	}

    /**
     * The activity is both the context and the listener. The reply arrives through
     * Cache.responseHandler, and the loader shown here is hidden in cacheModified.
     */
    private void makeGroupAdmin(EngageUser user){
        RequestUtility.sendOCMakeGroupAdmin(activityRef.get(), activityRef.get(), user.id, project, Cache.responseHandler);
        showProgressLoader();
    }

	private void removeGroupAdmin(EngageUser user) {
		RequestUtility.sendOCRemoveGroupAdmin(activityRef.get(), activityRef.get(), user.id, project, Cache.responseHandler);
		showProgressLoader();
	}

	@Override
	public void onClick(View view) {
		// Marking the activity performed before finish lets onPause and the parent treat this exit
		// as navigation.
		if (view.getId() == R.id.activity_title_logo || view.getId() == R.id.app_header_logo) {
			makeActivityPerfromed();
			finish();
		} else if (view.getId() == R.id.signout_yes_btn_id) {
			Log.e("id is", new StringBuilder().append("v,gettag").append(view.getTag()).toString());
			String teamType;
			EngageUser user = (EngageUser) view.getTag();
			Transaction transaction;
			String projectUrl = "";
			String userId ;
			userId = user.id;
				Log.d("Id is", new StringBuilder().append("members.get(pos).id").append(user.id).toString());
                ArrayList<String> list = new ArrayList<String>();
                list.add(user.id);
            // The header array holds the team type label and the user id. For teamType 4, the
            // first element is replaced by the user id further down.
            teamType  = project.teamType ==2? "group":"project" ;

            HashMap<String, Object> projectMap = new HashMap<>();
                projectMap.put("selectedColleagueList", list);
            projectMap.put("project_id", project.id);
            String[] headerArray = new String[] { teamType, userId };

            // The endpoint depends on teamType: 1 uses projects, 2 groups, 3 departments, 4
            // conversations (with no /members segment), and any other value falls back to
            // projects. For example, teamType 3 with id "42" gives JSON_GET_URL +
            // "departments/42/members/manage.json?send_member_list=false".
            if(project.teamType == 1) {
                projectUrl = Constants.JSON_GET_URL + "projects/" + project.id + "/members/manage.json?send_member_list=false";
            } else if(project.teamType == 2) {
                projectUrl = Constants.JSON_GET_URL + "groups/" + project.id + "/members/manage.json?send_member_list=false";
            } else if(project.teamType == 3) {
                projectUrl = Constants.JSON_GET_URL + "departments/" + project.id + "/members/manage.json?send_member_list=false";
            } else if(project.teamType == 4) {
                projectUrl = Constants.JSON_GET_URL + "conversations/" + project.id + "/manage.json?send_member_list=false";
                headerArray[0] = userId;
            } else {
                projectUrl = Constants.JSON_GET_URL + "projects/" + project.id + "/members/manage.json?send_member_list=false";
            }
            // Ad hoc conversations send a POST of type 273 with the Project as extra data. The
            // others send a PUT of type 28 with projectMap (selected ids plus project_id). Both
            // types are handled by the same case in cacheModified.
            if(project.teamType == 4){
                transaction = new Transaction(1, "POST", projectUrl, Utility.getCookie(), 273, headerArray, Cache.responseHandler, activityRef.get(),
                         project ,1 );
            }else {
                transaction = new Transaction(1, "PUT", projectUrl, Utility.getCookie(), 28, headerArray,
                        Cache.responseHandler, activityRef.get(), projectMap, 1);
            }
			TransactionQManager.getInstance().addRoRToQueue(transaction);
			dialog.cancel();
			showProgressLoader();
		} else if (view.getId() == R.id.signout_no_btn_id) {
			dialog.cancel();
		}else if (view.getId() == R.id.image_action_btn) {
            // The tag holds a drawable resource id that tells which toolbar action was tapped: the
            // add button or the drawer menu button.
            int tag = (int) view.getTag();
            if(tag == R.drawable.action_add) {
                if (project != null) {
                    // When both actions are allowed, a two-option popup opens. When only one is
                    // allowed, that action starts directly; the guest option opens
                    // InviteGuestUserActivity through launchCameraCapture.
                    if (canAddMembers() && canInviteGuests()) {
                        ArrayList<Integer> list = new ArrayList<>();
                        list.add(R.string.add_member);
                        list.add(R.string.str_add_guest_user);
                        // showMoreOptionsAsPopup takes a primitive int array, so the list of
                        // string ids is copied into one.
                        int[] optionArray = new int[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            optionArray[i] = list.get(i);
                        }

                        moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(optionArray,
                                activityRef.get(), new MoreOptionsItemClickListener(),getString(R.string.str_add_guest_user));
                        View headerView;
                        // When embedded, the header button belongs to the parent's window, so the
                        // popup is anchored there.
                        if (getParent() == null) {
                            headerView = findViewById(R.id.image_action_btn);
                        } else {
                            headerView = ((ProjectDetailsView)getParent()).findViewById(R.id.image_action_btn);
                        }

                        // The popup is placed at the top right, inset by arrow_padding
                        // horizontally and by half the header height plus arrow_padding
                        // vertically.
                        moreOptionsPopup.showAtLocation(headerView, Gravity.TOP | Gravity.RIGHT,
                                (int) getResources().getDimension(R.dimen.arrow_padding),
                                (int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int) getResources().getDimension(R.dimen.arrow_padding));
                    } else if (canAddMembers()) {
                        openAddCoworker();
                    } else if (canInviteGuests()) {
                        launchCameraCapture();
                    }
                }
            } else if (tag == R.drawable.main_menu_logo) {
                toggleDrawerLayoutNew();
            }

        }else if (view.getId() == R.id.colleague_container) {
        // The row's tag holds its adapter position. A null user, for example from a stale
        // position, is ignored.
        EngageUser user = colleaguesAdapter.getItemAt((Integer) view.getTag());
            if(user != null){
        				// In app type 7 a tap always opens the profile, with no admin menu.
        				if (EngageApp.getAppType() == 7) {
        	        			openProfile(user);
        				} else {
        					ArrayList<MAMenuItem> menuItems = new ArrayList<>();
        					boolean isDottedIconShow = false;
        					String title = "";
        					// For a guest user this block is skipped, menuItems stays empty, and
        					// the tap opens nothing.
        					if(!Engage.isGuestUser) {
                                // Admin actions are offered only in a group the user belongs to or
                                // an ad hoc group, and only to a domain admin, a team admin or the
                                // project's creator. Special conversation types that are not
                                // office location groups always open the profile.
                                if (project != null && (project.isMyGroup || Utility.isAdhocGroup(project))) {
                                    if (project.convSpecialType && !project.isOfficeLocationGrp) {
                                        openProfile(user);
                                        return;
                                    }
                                    if (Utility.isDomainAdmin(activityRef.get()) || (project.isTeamAdmin || (project.creatorID != null && project.creatorID.equals(Engage.felixId)))) {
                                        isDottedIconShow = true;
                                    }
                                }
        						selectedColleague = user;
        						// Tapping your own row never shows admin actions; it falls through
        						// to openProfile.
        						boolean canShow = !user.id.equals(Engage.felixId);
        						if (isDottedIconShow && canShow) {
        							title = user.name;

        							// Members whose userType is "G" get no admin toggle. userRole
        							// "B" offers make-admin (code 1005), "G" offers remove-admin
        							// (1006), and "S" offers neither.
        							if (user.userType == null || !user.userType.equals("G")) {
        								MAMenuItem menuItem;
        								if (user.userRole != null && !user.userRole.isEmpty()) {
        									if (user.userRole.equalsIgnoreCase("B")) {
        										menuItem = new MAMenuItem();
        										menuItem.setTittle(getString(R.string.str_make_admin)).setCode(1005);
        										menuItems.add(menuItem);
        									} else if (user.userRole.equalsIgnoreCase("G")){
        										menuItem = new MAMenuItem();
        										menuItem.setTittle(getString(R.string.str_remove_admin)).setCode(1006);
        										menuItems.add(menuItem);
        									} else if (user.userRole.equalsIgnoreCase("S")){
        									}
        								}
        							}
        							// Office location groups never offer removal. A member whose
        							// role is "C" cannot be removed, while a member with no role
        							// can.
        							if(!project.isOfficeLocationGrp) {
                                        if (user.userRole != null && !user.userRole.isEmpty()) {
                                            if (!user.userRole.equalsIgnoreCase("C")) {
                                                MAMenuItem menuItem = new MAMenuItem();
                                                menuItem.setTittle(getString(R.string.remove_member_project_str)).setCode(1003);
                                                menuItems.add(menuItem);
                                            }
                                        } else
                                        {
                                            MAMenuItem menuItem = new MAMenuItem();
                                            menuItem.setTittle(getString(R.string.remove_member_project_str)).setCode(1003);
                                            menuItems.add(menuItem);
                                        }
                                    }
        							MAMenuItem menuItem = new MAMenuItem();
        							menuItem.setTittle(getString(R.string.str_show_profile)).setCode(1001);
        							menuItems.add(menuItem);

        							// If Show profile is the only item, the sheet is skipped and
        							// the profile opens directly.
        							if (menuItems.size() == 1 && menuItems.get(0).getCode() == 1001) {
        								openProfile(user);
        								return;
        							}
        						} else {
        							openProfile(user);
        							return;
        						}
        						if (menuItems.size() != 0) {
        							bottomSheetMenu.setMenuItems(menuItems);
        							bottomSheetMenu.setListener(bottomSheetClickListener);
        							bottomSheetMenu.setStateExpanded(true);
        							bottomSheetMenu.setTittle(title);
        							bottomSheetMenu.show(getSupportFragmentManager(), "bottom");
        						}
        					}
        				}
            }
        } else {
            super.onClick(view);
        }
	}
    /**
     * The clicked item's tag holds the code set on each MAMenuItem: 1001 opens the profile, 1002
     * opens a direct chat, 1003 asks to remove the member, 1004 opens the share screen, 1005 makes
     * the member an admin and 1006 removes admin rights.
     */
    View.OnClickListener bottomSheetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bottomSheetMenu != null) {
                bottomSheetMenu.dismiss();
            }
            // The selection is copied before dispatch because openDirectChat and sendDirectMessage
            // read actionUser rather than selectedColleague.
            actionUser = selectedColleague;
            if (actionUser == null) {
                return;
            }

            int code = (int) v.getTag();

            if (code == 1002) {
                if (selectedColleague != null) {
                    actionUser = selectedColleague;
                    openDirectChat();
                }
            } else if (code == 1001) {
                if (selectedColleague != null) {
                    openProfile(actionUser);
                }
            } else if (1003 == code) {
                if (selectedColleague != null) {
                    showRemoveMemberDialog(selectedColleague);
                }
            } else if (1004 == code) {
                if (selectedColleague != null) {
                    sendDirectMessage();
                }
            } else if (1005 == code) {
                if (selectedColleague != null) {
                    makeGroupAdmin(selectedColleague);
                }
            } else if (1006 == code) {
                if (selectedColleague != null) {
                    // In an office location group, removing an admin from another location first
                    // shows an explanatory confirmation dialog instead of sending the request.
                    if(!project.isOfficeLocationGrp || selectedColleague.isSameLocation) {
                        removeGroupAdmin(selectedColleague);
                    }else {
                        showRemoveLocationAdminDialog(selectedColleague);
                    }
                }
            }
        }
    };

	/**
	 * Handles the add popup built in onClick. Each list item's tag holds the string resource id of
	 * its option.
	 */
	private class MoreOptionsItemClickListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id)
        {
            if (parent.getId() == R.id.more_option_list) {
                // Action taken for more option click
                moreOptionsPopup.dismiss();
                int stringResID = (int) view.getTag();
                if (stringResID == R.string.str_add_guest_user) {
                    launchCameraCapture();
                } else if (stringResID == R.string.add_member) {
                    // Rechecks admin or invite permission and non-guest status before opening the
                    // member picker.
                    if ((Utility.isDomainAdmin(activityRef.get()) || (project.isTeamAdmin || (project.canInviteMembers && project.invitationSettings))) && !Engage.isGuestUser) {
                        openAddCoworker();
                    }
                }

            }
        }
    }

    /**
     * The previous decoration is removed first so rebuilt headers do not stack. The header adapter
     * is built from the adapter's current data, so this must run again after each setData, and an
     * empty list gets no header decoration.
     */
    void setupStickyHeaders() {
    	colleaguesRecyclerView.removeItemDecoration(stickyHeaderDecoration);
		if (!colleaguesAdapter.getData().isEmpty()) {
			headerAdapter = new BigramHeaderAdapterColleague(colleaguesAdapter.getData());
			stickyHeaderDecoration = new StickyHeadersBuilder()
					.setAdapter(colleaguesAdapter)
					.setRecyclerView(colleaguesRecyclerView)
					.setStickyHeadersAdapter(headerAdapter).build();
			colleaguesRecyclerView.addItemDecoration(stickyHeaderDecoration);
		}
	}

	private void setupSearchBox(String query) {
		// Only the first call builds the box and its hint; later calls just reset the text and
		// focus state.
		if (searchEditText == null) {
			findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
			if (searchEditText == null) {
				searchEditText = (EditText) findViewById(R.id.filter_edit_text);
			}
			searchEditText.setHint(getString(R.string.quick_find));

			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("   ");
			// The hint gets three leading spaces so that its first character can be replaced by
			// the search icon.
			String hintWithSpace = CommonHelpers.appendHintText(searchEditText,stringBuilder);

			Spannable ss;
			ss = new SpannableString(hintWithSpace);
			Drawable drawable = ContextCompat.getDrawable(activityRef.get(), R.drawable.search_icon);
			// The icon is sized at 1.25 times the text size: for example, a 40 px text size gives
			// a 50×50 px icon over character 0.
			int imgResizeHeight = (int) (searchEditText.getTextSize()*1.25);
			drawable.setBounds(0, 0, imgResizeHeight,imgResizeHeight );
			ss.setSpan(new ImageSpan(drawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			searchEditText.setHint(ss);
		}
		// The box starts unfocusable so the keyboard does not open on resume. The touch listener
		// makes it focusable again and returns false so normal touch handling still places the
		// cursor.
		searchEditText.setText(query);
		if(searchEditText != null) {
			searchEditText.setCursorVisible(false);
			searchEditText.setFocusable(false);
			searchEditText.setFocusableInTouchMode(false);
		}
		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(searchEditText != null) {
					searchEditText.setCursorVisible(true);
					searchEditText.setFocusable(true);
					searchEditText.setFocusableInTouchMode(true);
				}
				return false;
			}
		});
			// Links text changes in the box to a ProjectMembersSearchListener for this screen
			// through EditTextDebounce.
			new EditTextDebounce(searchEditText, new ProjectMembersSearchListener(ProjectMembersScreen.this)).init();

	}

	private void handleIntent() {
		Intent intent = getIntent();

        Log.d(LOG_TAG, new StringBuilder().append("onCreate() - intent.getAction() :: ").append(intent.getAction()).toString());

        // A VIEW intent carries a user id as its data string. It opens the self or colleague
        // profile and finishes this screen, except for guest users, who get no profile intent and
        // stay here.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Log.d(LOG_TAG, "ProjectMembersScreen ACTION_VIEW() - start() ");
            String felixID = intent.getDataString();
            Cache.getInstance().buildColleaguesActionList(getApplicationContext());
            // If the felix is of self then launch Self profile view
            Intent viewIntent = null;
            if (felixID.equals(Engage.felixId)) {
                if(!Engage.isGuestUser)
                    viewIntent = new Intent(activityRef.get(), SelfProfileView.class);
            }
            else {
                if(!Engage.isGuestUser)
                    viewIntent = new Intent(activityRef.get(), ColleagueProfileView.class);
            }
            if (viewIntent != null) {
                viewIntent.putExtra("felixId", felixID);
                viewIntent.putExtra("following", true);
                viewIntent.putExtra("currentTabNumber", 1);

                Log.d(LOG_TAG, new StringBuilder().append("launchColleagueActionView() Vector passed via intent").append(colleagueSearchResults).toString());
                if(!(colleagueSearchResults==null) && colleagueSearchResults.isEmpty()){
                    Cache.searchColleagues = colleagueSearchResults;
                }
                makeActivityPerfromed();
                startActivity(viewIntent);
                finish();
            }
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Log.d(LOG_TAG, "ProjectMembersScreen ACTION_SEARCH() - start() ");
        } else {
            Log.d(LOG_TAG, "ProjectMembersScreen ELSE() - start() ");
        }
        // Registers for pushes on every call; onStop unregisters.
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(activityRef.get());
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(LOG_TAG, "onCreate():BEGIN");
		
		// The embedded screen uses the no-title theme, set before setProjectMenuDrawer inflates
		// the layout.
		if (getParent() != null) {
			setTheme(R.style.AppThemeNoTitle);
		}
		
		setProjectMenuDrawer(R.layout.project_members_layout_navigation, true);
		// Must be set before any of the calls below use activityRef.get().
		activityRef = new WeakReference<>(ProjectMembersScreen.this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			projectId = extras.getString("projectId");
			if(extras.containsKey("showHeader")) {
				showHeader = extras.getBoolean("showHeader");
			}
		}

		// The project is looked up in the teams cache, then in the conversation master map (only
		// if that entry is a Project), then in the last team search results. If none matches, the
		// screen finishes at once.
		MATeamsCache.getInstance();
		project = MATeamsCache.getProject(ProjectMembersScreen.projectId);
		if(project == null) {
			MConversation conversation = MAConversationCache.master.get(ProjectMembersScreen.projectId);
			if(conversation != null && conversation instanceof Project) {
				project = (Project)conversation;
			}
		}
		if(project == null) {
			Vector<Project> searchedProject = Cache.searchTeams;
			if(searchedProject != null && !searchedProject.isEmpty()) {
				MATeamsCache.getInstance();
				project = MATeamsCache.getProject(searchedProject,ProjectMembersScreen.projectId);
			}
		}

		if(project == null) {
			finish();
			return;
		} else {
            readIntent();
            if(toolBar == null) {
                Toolbar toolbar = findViewById(R.id.headerBar);
                toolBar = new MAToolBar(activityRef.get(), toolbar);
            }
            toolBar.removeAllActionViews();
            toolBar.setActivityName(Utility.startsWithUpperCase(getString(R.string.members_txt)),
                    activityRef.get(), true);
            MAToolBar attachedToolBar = toolBar;
            // The add button appears only for non-special conversations where the user can add
            // members or invite guests. The drawer button appears only when the screen stands
            // alone and the group is not ad hoc.
            if (!project.convSpecialType && (canInviteGuests() || canAddMembers())) {
                attachedToolBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, activityRef.get());
            }
            if(getParent() == null && !Utility.isAdhocGroup(project)) {
                toolBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, activityRef.get());
            }
            if (getParent() != null) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().hide();
            }

            initViews();
        }
        Log.d(LOG_TAG, "onCreate():END");
	}
	
	/**
	 * refreshFlag is true when called after a server reply, so an empty cache shows the progress
	 * view without sending another request and cannot loop. With false, an empty cache requests
	 * the first 500 members from offset 0 as type 112.
	 */
	private void openTaskList(boolean refreshFlag){
		Log.d(LOG_TAG, new StringBuilder().append("showColleagues() - start() ").append(project).toString());

        if (members == null)
            members = new Vector<>();
        members.clear();
        // The vector comes from Cache, so members now refers to the cached list.
        members =	Cache.getProjectMembers(project);
        if (members == null || members.size() == 0) {
            findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
            // Request server only if refreshFlag = false
            if (!refreshFlag && project != null) {
                RequestUtility.sendTeamMembersRequest(activityRef.get(), "500", "0", project, 112, null);
            }
        } else if (members != null && members.size() > 0) {
            findViewById(R.id.progress_large).setVisibility(View.GONE);
            buildColleaguesListView(members);
		}
        Log.d(LOG_TAG, "showColleagues() - end() ");
	}

	private void buildColleaguesListView(Vector<EngageUser> collegueList) {
		Log.d(LOG_TAG, "buildColleaguesListView() - begin");
		// Sorts the given vector in place by name before it is shown.
		Cache.sortColleaguesByName(collegueList);
		if (colleaguesRecyclerView != null) {
			// The first build creates the adapter and sets its project, listeners and sticky
			// headers. Later builds only swap the data and rebuild the headers.
			if (colleaguesAdapter == null) {
				colleaguesAdapter = new ColleaguesRecyclerAdapter(activityRef.get(), getApplicationContext(),
						R.layout.colleague_item_basic, collegueList, false, null,
						activityRef.get(), colleaguesRecyclerView);
				colleaguesAdapter.setProject(project);
				colleaguesRecyclerView.setAdapter(colleaguesAdapter);
				colleaguesAdapter.setCacheModifiedListener(activityRef.get());
				setupStickyHeaders();
				colleaguesAdapter.setItemClick(activityRef.get());
				// A list of 50 or more entries shows the loading footer: for example, 49 entries
				// gives no footer and hasMoreMembers false.
				hasMoreMembers =  collegueList.size() >= 50;
				colleaguesAdapter.setFooter(hasMoreMembers);
				if (!hasMoreMembers) colleaguesAdapter.notifyData();
			} else {
				colleaguesAdapter.setData(collegueList);
				hasMoreMembers =  collegueList.size() >= 50;
				colleaguesAdapter.setFooter(hasMoreMembers);
				colleaguesAdapter.notifyDataSetChanged();
				setupStickyHeaders();
			}
		}
		Log.d(LOG_TAG, "buildColleaguesListView() - end");
	}

	private void launchCameraCapture(){
		Intent intent = new Intent(activityRef.get(), InviteGuestUserActivity.class);
		intent.putExtra("projectId",project.id);
		intent.putExtra("teamType", project.teamType);
		makeActivityPerfromed();
		startActivity(intent);
	}

    /**
     * Returns false when the user is a guest and the project does not let guests invite, or when
     * guest access is off or the user is not a member of the group.
     */
    private boolean canInviteGuests() {

        if (Engage.isGuestUser && (!Engage.isGuestUser || !project.canGuestInviteMembers))
            return false;

        if (!project.isGuestEnabled || !project.isMyGroup)
            return false;
        return true;
    }

    /**
     * The user must be a domain admin, a team admin, or allowed to invite with invitations
     * enabled; in addition, the user must not be a guest and must belong to the group.
     */
    private boolean canAddMembers() {

        return (Utility.isDomainAdmin(activityRef.get()) || (project.isTeamAdmin || (project.canInviteMembers && project.invitationSettings))) && (!Engage.isGuestUser && project.isMyGroup);
    }

	/**
	 * Called from both onCreate and onServiceStartCompleted. The decoration ties the list to its
	 * empty label and refresh layout, and the alphabet index enables fast scrolling.
	 */
	private void initViews() {
        swipeRefreshLayout = findViewById(R.id.colleague_swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        colleaguesRecyclerView = findViewById(R.id.colleagues_list);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, activityRef.get());
        UiUtility.setRecyclerDecoration(colleaguesRecyclerView, R.id.empty_list_label, activityRef.get(), swipeRefreshLayout);
        UiUtility.addAlphabetIndexToRecycler(colleaguesRecyclerView);
    }

	private void refreshOnResume() {
		Intent intent = getIntent();
		// VIEW and SEARCH intents do not load members here. Every other intent loads from the
		// cache, or from the server when the cache is empty.
		if (Intent.ACTION_VIEW.equals(intent.getAction())
				|| Intent.ACTION_SEARCH.equals(intent.getAction())) {
		} else {
			Log.d(LOG_TAG, "ProjectMembersScreen onResume ELSE() - end() ");
			openTaskList(false);
		}
		// The IM listener is set here and cleared in onPause, so it is active only while the
		// screen is resumed.
		if (PushService.isRunning) {
			if (PushService.getPushService() != null) {
				PushService.getPushService().setGotIMListener(activityRef.get());
			}
		}
		setupSearchBox("");
	}

	@Override
	protected void onResume() {
		// Reset before the base call, so a return to this screen counts as an ordinary resume.
		isKeyPressed = false;
		super.onResume();
		refreshOnResume();
	}

	@Override
	protected void onPause() {
		Log.d(LOG_TAG, "onPause():END");
		// When embedded and not leaving through its own navigation, isActivityPerformed becomes
		// true only if the parent's onPause has not run.
		if(!isKeyPressed) {
			if(getParent() != null) {
				isActivityPerformed = !((ProjectDetailsView) getParent()).isParentOnPauseCalled();
			}
		}
		if (PushService.getPushService() != null)
			PushService.getPushService().setGotIMListener(null);
		super.onPause();
		Log.d(LOG_TAG, "onPause():END");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared static id and empties the search vectors shared through Cache.
		projectId = "";
		if(colleaguesAdapter != null)
			colleaguesAdapter = null;
		if(members != null)
		{
			members.clear();
			members = null;
		}
		if (Cache.searchColleagues != null)
			Cache.searchColleagues.clear();
		if (Cache.searchTeamMembers != null)
			Cache.searchTeamMembers.clear();
	}

	private void openAddCoworker() {

		// Clears the shared selection so the picker starts empty. isAdhoc is true only for
		// teamType 4.
		Cache.selectedComposeUsers.clear();

		Intent intent = new Intent(activityRef.get(), AddCoworkerScreen.class);
		intent.putExtra("projectId", project.id);
		intent.putExtra("showGenerateFeedSetting", true);
		intent.putExtra("fromInvite", true);
		intent.putExtra("action", 1);
		intent.putExtra("isAdhoc", project.teamType==4);
		intent.putExtra("list_type", 4);
		intent.putExtra("canServerSearch", true);

		makeActivityPerfromed();
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("Project Member", "onActivityResult() BEGIN");
		// Result 1015 means the user has left the conversation. It is passed up with convId so the
		// caller can drop it too, and handleLeaveConversation uses the same code.
		if (resultCode == 1015) {
			isActivityPerformed = true;
			Intent resultIntent = new Intent();
			resultIntent.putExtra("convId", projectId);
			setResult(1015, resultIntent);
			finish();
			UiUtility.endActivityTransition(activityRef.get());
		}
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Project Member", "onActivityResult() END");
	}

	private void showEmptyState() {
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		// A non-member viewing an empty list sees the join fragment instead of the empty label.
		if(!project.isMyGroup  && members.isEmpty()){
            setJointFragment();
        } else {
            findViewById(R.id.empty_list_label).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.empty_list_label)).setText(R.string.empty_team_members_list_msg);
        }
	}

	private void showProgressLoader() {
        MAToolBar headerView;
		if (getParent() != null) {
            headerView = ((ProjectDetailsView) getParent()).headerBar;
		}else {
			headerView = toolBar;
			// In standalone mode the loader is skipped if the toolbar has not been created yet.
			if (headerView == null)
				return;
		}
		headerView.showProgressLoaderInUI();
	}
	
	@Override
    public void UIStale(int updateType) {
        // Each update except 412 is posted as what=1, arg1=updateType, arg2=3. handleUI reloads
        // the list only for 28, 29, 267, 273 and 456; other types go to the base class.
        if (updateType != 412) {
            Message message = Message.obtain(mHandler, 1, updateType, 3);
            mHandler.sendMessage(message);
        }
    }


	@Override
	public void handleUI(Message message) {
		if (message.what == 2) {
			final int messageCode = message.arg1;
			
			if (messageCode == -129) {
				buildColleaguesListView(members);
				return;
			} else if (messageCode == -138) {
				// Push text is shown only on every second message: with counter 0 the first push
				// only sets it to 1, and the second push shows a toast and resets it to 0.
				// Exceptions are swallowed.
				String pushMessage = (String) message.obj;
				try {
					if (Engage.autoLoginCounter > 0) {
						Engage.autoLoginCounter = 0;
						MAToast.makeText(activityRef.get(), pushMessage, Toast.LENGTH_LONG);
					} else {
						Engage.autoLoginCounter = Engage.autoLoginCounter + 1;
					}
				} catch (Exception exception) {
				}
				return;
			} else if (messageCode == 28) {
				buildColleaguesListView(members);
				return;
            } else if (messageCode == -186) {
		        if(message.arg2 == 3) {
		            openTaskList(true);
		            if(swipeRefreshLayout == null) return;
		            swipeRefreshLayout.setRefreshing(false);
                }else if(message.arg2 == 4) {
                    // An empty page with no members loaded shows the empty state. Otherwise the
                    // user gets a "no members" toast and the footer is removed.
                    if(members.size() == 0){

                        showEmptyState();
                    }else {
                        MAToast.makeText(getApplicationContext(),getString(R.string.no_members_available), Toast.LENGTH_SHORT);
                        colleaguesAdapter.setFooter(false);
                        colleaguesAdapter.notifyData();
                    }
                    if(swipeRefreshLayout == null) return;
                    swipeRefreshLayout.setRefreshing(false);
                }
                return;
            }
		} else if(message.what == 1) {
			final int messageType = message.arg1;
			if (messageType == 4) {
				String errorMessage = (String) message.obj;
				// A failed type 112 request also ends the loading state by showing the empty view.
				// The toast appears only for non-blank text while the activity is still
				// referenced.
				if(message.arg2 == 112) {
					showEmptyState();
				}
				if (activityRef != null && activityRef.get() != null && errorMessage != null && errorMessage.trim().length() > 0) {
					MAToast.makeText(activityRef.get(), errorMessage, Toast.LENGTH_SHORT);
				}
				return;
			} else if (messageType == 29 || messageType == 28 || messageType == 456 || messageType == 267 || messageType == 273){
				if(message.arg2 == 3) {
					openTaskList(true);
				}
				return;
			} else if (messageType == 412) {
                String searchString = (String) message.obj;
                // Set search result to adapter
                if (searchEditText != null && searchEditText.getText().toString().length() > 0) {
                    // Results apply only if the box still holds the queried text, ignoring case.
                    // For example, a reply for "ann" is dropped once the box reads "anna".
                    if (searchEditText.getText().toString().equalsIgnoreCase(searchString)) {
                        MAColleaguesCache.getInstance();
                        colleagueSearchResults = MAColleaguesCache.searchColleaguesList;
                        if(colleaguesAdapter!=null){
                            MAColleaguesCache.getInstance();
                            colleaguesAdapter.setData(MAColleaguesCache.searchColleaguesList);
                            colleaguesAdapter.notifyData();
                        }
                    }
                }
                return;
            }
        }
		super.handleUI(message);
	}


	/**
	 * Method handleLeaveConversation, Overrides base method to handle left project or group
	 * 
	 * @param msg
	 *            , response message
	 */
	@Override
	protected void handleLeaveConversation(EngageMMessage msg) {
		super.handleLeaveConversation(msg);
		if (ProjectMembersScreen.projectId != null) {
			// Compared ignoring case, so a conversation id that differs only in case still closes
			// this screen.
			if (msg.conv.id.equalsIgnoreCase(ProjectMembersScreen.projectId)) {
				setResult(1015);
				this.isActivityPerformed = true;
				finish();
			}
		}
	}


	/**
	 * Passes false, so a server request is sent if the cache holds no members.
	 */
	public void refreshTeamMembers() {
		openTaskList(false);
	}

	@Override
	protected void onStart() {
		Log.d(LOG_TAG, "onStart():END");
		super.onStart();
		if (activityRef == null || activityRef.get() == null) {
			activityRef = new WeakReference<>(ProjectMembersScreen.this);
		}
		// When the push service is not running yet, onServiceStartCompleted calls handleIntent
		// later instead.
		if (PushService.isRunning) {
			handleIntent();
		}
		Log.d(LOG_TAG, "onStart():END");
	}

	@Override
	protected void onStop() {
		// Unregisters the notifier that handleIntent registered.
		if (PushService.getPushService() != null && activityRef != null) {
			PushService.getPushService().unRegisterPushNotifier(activityRef.get());
		}
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int sdkVersion = Build.VERSION.SDK_INT;
			makeActivityPerfromed();
            // When embedded, the project data is also cleaned before finishing. The event is
            // consumed either way.
            if(getParent() != null){
                Utility.cleanProjectData(project);
            }
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void gotPush(HashMap response) {
		CommonHelpers.logWithMap("gotPush - begin -", response, LOG_TAG);

		if (response != null && response.size() > 0) {
			if (response.containsKey("code")) {
				final String statusCode = (String) response.get("code");
				// Only these four codes are forwarded, with their "text" sent as message -138;
				// pushes that carry only a pushType are ignored.
				if (statusCode.equals("MSSUB_001") || statusCode.equals("MSSUB_002") || statusCode.equals("ERR_001")
						|| statusCode.equals("ERR_002")) {
					pushMessage = (String) response.get("text");
					Message message = Message.obtain(mHandler, 2, -138, -138, pushMessage);
					mHandler.sendMessage(message);
				}
			} else if (response.containsKey("pushType")) {
			}
		}
		Log.d(LOG_TAG, "gotPush - end -");
	}

	@Override
	public void onLoadMore() {
		// The next page starts one past the project's current member count: for example, 500
		// loaded members gives offset "501" with a page size of 500.
		String offset=  String.valueOf((project.members.size())+1);
		RequestUtility.sendTeamMembersRequest(activityRef.get(), "500", offset, project, 112, null);
	}

	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		CommonHelpers.logBuilderText(new StringBuilder().append("onServiceStartCompleted : BEGIN "), projectId, LOG_TAG);
		// Repeats view binding, intent handling and loading once the service is ready. The project
		// is refreshed from the cache only afterwards, so this load used the reference held
		// before.
		initViews();
		handleIntent();
		refreshOnResume();
		MATeamsCache.getInstance();
        Project cachedProject = MATeamsCache.getProject(projectId);
        if (cachedProject != null)
            project = cachedProject;
		Log.d(LOG_TAG, "onServiceStartCompleted : END");
	}
	
	public void update(HashMap updateMessage) {
	}

	@Override
	public void onMoreClick() {
		String[] strActions = Utility.getAppsRelatedShareActions(activityRef.get(), "Colleagues" , true);
		ArrayList<String> actionList = new ArrayList<>(Arrays.asList(strActions));
		Utility.openComposeDialog(activityRef.get(), actionList).show();
	}

	@Override
	public void updateUniversalComposeOptions() {

		String[] strActions = Utility.getAppsRelatedShareActions(ProjectMembersScreen.this, "Colleagues" , false);
		ArrayList<String> actionList = new ArrayList<>(Arrays.asList(strActions));
		// The compose button is hidden when no share actions exist for "Colleagues"; otherwise it
		// is shown and its touches are handled by onTouch.
		if (actionList.isEmpty()) {
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
		} else {
			findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.compose_btn).setOnTouchListener(this);
		}
	}

	@Override
	public void hideComposeBtn() {
		// Only the alpha changes, so the button stays in the layout and can still receive touches.
		findViewById(R.id.compose_btn).setAlpha(0.0F);
	}

	@Override
	public void showComposeBtn() {
		findViewById(R.id.compose_btn).setAlpha(1.0F);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen, but the event is still passed to the base class.
		if (item.getItemId() == android.R.id.home) {
			makeActivityPerfromed();
            finish();
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.compose_btn) {
			// A press fades the button to half opacity and a cancel restores it. A release opens
			// the compose dialog only if animateViewId returns the compose button's id.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				v.startAnimation(UiUtility.getAnimation(1.0F, 0.5F));
				break;
			}
			case MotionEvent.ACTION_UP: {
				int viewId = CommonHelpers.animateViewId(1.0f, 0.5f,v);
				if (viewId == R.id.compose_btn) {
					String[] strActions = Utility.getAppsRelatedShareActions(activityRef.get(), "Colleagues", false);
					ArrayList<String> actionList = new ArrayList<String>(Arrays.asList(strActions));
					Utility.openComposeDialog(activityRef.get(),actionList).show();
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				v.startAnimation(UiUtility.getAnimation(0.5F, 1.0F));
				break;
			}
			}
		}else{
			super.onTouch(v, event);
		}
		// Returns true for every view, so touches are always consumed, including after the base
		// handling.
		return true;
	}

	public void setJointFragment(){

		// The container is made visible before the join fragment is attached into it.
		findViewById(R.id.container).setVisibility(View.VISIBLE);
		attacheProjectJoinFragment(R.id.container,
				project);
	}

	private void showRemoveMemberDialog(EngageUser user) {

		dialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(),
				R.string.str_remove, R.string.delete_member_dialog_txt);
		View removeAction = dialog.findViewById(R.id.signout_yes_btn_id);
		// The tag carries the user to onClick's confirm branch, and the dialog field keeps the
		// dialog so that branch can cancel it.
		removeAction.setTag(user);
		dialog.show();
	}

	private void showRemoveLocationAdminDialog(EngageUser user) {

		dialog = UiUtility.getDialogBox(activityRef.get(), activityRef.get(),
				R.string.str_remove, R.string.delete_member_dialog_txt);
		TextView messageText = (TextView) dialog.findViewById(R.id.message_txt);
		String removeAdmin = getString(R.string.str_location_remove_admin);
		// The format takes the user's name, the user's location, the name again, the project name
		// and the group singular name twice, in that order. Confirming goes through onClick's
		// signout_yes_btn_id branch.
		removeAdmin = String.format(removeAdmin, user.name, user.locationName, user.name, project.name, ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName);
		messageText.setText(removeAdmin);
		View removeAction = dialog.findViewById(R.id.signout_yes_btn_id);
		removeAction.setTag(user);
		dialog.show();
	}

	private void openProfile(EngageUser user) {
		Cache.getInstance().buildColleaguesActionList(activityRef.get());
		Intent intent = null;
		// A user with a null id opens nothing. Your own id opens SelfProfileView; any other id
		// opens ColleagueProfileView.
		if (user.id != null && user.id.equals(Engage.felixId)) {
			intent = new Intent(activityRef.get(), SelfProfileView.class);
		} else if (user.id != null) {
			intent = new Intent(activityRef.get(), ColleagueProfileView.class);
		}
		if (intent != null) {
			intent.putExtra("felixId", user.id);
			intent.putExtra("currentTabNumber", 1);
			if (!(teamMemberSearchResults == null) && !teamMemberSearchResults.isEmpty()) {
				Cache.searchTeamMembers = teamMemberSearchResults;
			}
			makeActivityPerfromed();
			startActivity(intent);
		}
	}

	private void sendDirectMessage() {
		Intent intent = new Intent(activityRef.get(), ShareScreen.class);
		intent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
		intent.putExtra("felixId", actionUser.id);
		intent.putExtra("isDirectMessage", true);
		// The selection map is replaced with a single entry, so the share screen sees only this
		// recipient.
		Cache.selectionMap = new HashMap<>();
		Cache.selectionMap.put(actionUser.id, actionUser);
		makeActivityPerfromed();
		startActivity(intent);
	}

	private void makeActivityPerfromed() {
		isKeyPressed = true;
		// Both this screen's flag and the parent's flag are set, so lifecycle code treats the
		// following exit as user navigation.
		isActivityPerformed = true;
		if (getParent() != null) {
			((ProjectDetailsView) getParent()).isActivityPerformed = true;
		}
	}

	private void openDirectChat() {
		MConversation conversation = null;
		Intent intent = new Intent(activityRef.get(), MAComposeScreen.class);
		// The conversation is looked up, or created as a chat, only when the user has a non-blank
		// conversationId. FROM_NOTIFICATION is added only when that conversation exists and is not
		// stale.
		if(actionUser.conversationId != null && actionUser.conversationId.trim().length() != 0) {
			conversation = Cache.getConversation(actionUser.conversationId);
			if(conversation == null) {
				conversation = Cache.getInstance().addChat(actionUser.conversationId, new String[]{Engage.felixId,actionUser.id});
			}
		}

		intent.putExtra("conv_id", actionUser.conversationId);
		intent.putExtra("colleague_felix_id", actionUser.id);
		intent.putExtra("isNewConversation", false);
		intent.putExtra("fromInfo", false);
		if(conversation != null && !conversation.isDataStale) {
			intent.putExtra("FROM_NOTIFICATION", true);
		}
		makeActivityPerfromed();
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		searchEditText.setText("");
		setupSearchBox("");
        // Refresh reloads everything from offset 0, using a page size of the member count plus one
        // when there are more than 500 members: for example, 730 members gives "731"; otherwise
        // 500.
        String noOfMembers = members != null && members.size() > Integer.valueOf("500") ? String.valueOf(members.size()+1):"500";
		RequestUtility.sendTeamMembersRequest(activityRef.get(), noOfMembers,
				"0", project, 112, null);
	}


	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s != null && adapter != null) {
				// The full member list is restored before each filter, so filtering always starts
				// from every member. The footer is shown only while the query is empty.
				colleaguesAdapter.setData(members);
				colleaguesAdapter.getFilter().filter(s.toString().trim());
                colleaguesAdapter.setFooter(s.toString().isEmpty());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

}
