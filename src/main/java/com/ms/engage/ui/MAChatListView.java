package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleagueDetailsNotifier;
import com.ms.engage.callback.IGotConversationDetailsListener;
import com.ms.engage.callback.IGotConversationsListener;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IGotPresenceListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.MAThemeUtil;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonSwipeableViewPager;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.text.CommonHelpers;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;

@SuppressLint("InflateParams,ApplySharedPref")
public class MAChatListView extends EngageBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, IGotIMPushCallback, IPushNotifier, IGotConversationsListener,
        IGotConversationDetailsListener, IUpdateFeedCountListener, IGotPresenceListener,
        IGotColleagueDetailsNotifier, OnHeaderItemClickListener, OnComposeActionTouch,
        SearchBarListener, RecentItemClick {

    protected static final int UNREAD = 0;
    protected static final int SHOW_ALL = 1;
    public MAToolBar headerBar;
    public TextView filterEditText;
    public boolean forceRefresh = false;
    public boolean isSearchFragmentShown = false;
    private static final String TAG = MAChatListView.class.getSimpleName();
    private ChatPagerAdapter pagerAdapter;
    private boolean responseSuccessful;
    private NonSwipeableViewPager viewPager;
    private TabLayout tabLayout;
    private ArrayList<String> shareActions;
    private static WeakReference<MAChatListView> activityRef;
    public int currentHeader;
    boolean isServerVersion155 = false;

    private void callOnResume() {
        // Refresh only when the network is up, the push service exists and the reconnect flag is
        // set; the push handler clears that flag once the connection comes back.
        if (Utility.isNetworkAvailable(activityRef.get())) {
            boolean isReconnect = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getBoolean("isReconnect", false);
            Log.d(TAG, "healthCheckOnPushListener() : isReconnect :: " + isReconnect);
            if (PushService.getPushService() != null && isReconnect && Utility.isNetworkAvailable(activityRef.get())) {
                if (headerBar != null) {
                    headerBar.removeAllActionViews();
                    refresh();
                }
            }
        }

        // Listeners are registered here and dropped in onPause and onStop, so pushes and cache
        // callbacks only reach the activity while it is in the foreground.
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(activityRef.get());
            PushService.getPushService().setGotIMListener(activityRef.get());
        }

        Cache.registerGotConversationsListener(activityRef.get());
        Cache.registerGotConversationDetailsListener(activityRef.get());
        registerFeedCountListener(activityRef.get());
    }

    /**
     * The model decides which extras go to the compose screen: a colleague passes its own id and
     * conversation id, a conversation passes its id and, for a one-to-one chat, the other member's
     * id.
     */
    void showComposeScreen(MModel conversationEnv) {
        Log.d(TAG, "showComposeScreen() : BEGIN");
        Log.d(TAG, "showComposeScreen() : conversationEnv " + conversationEnv);
        isActivityPerformed = true;
        if (activityRef.get() == null) return;
        Context activity = activityRef.get();
        Intent composeIntent = new Intent(activity, MAComposeScreen.class);
        composeIntent.putExtra("isNewConversation", false);
        composeIntent.putExtra("fromInfo", false);
        if (conversationEnv != null) {
            // objectType 0 is a colleague, 1 is a conversation
            if (conversationEnv.objectType == 0) {
                EngageUser colleague = (EngageUser) conversationEnv;
                composeIntent.putExtra("colleague_felix_id", colleague.id);
                composeIntent.putExtra("conv_id", colleague.conversationId);

                MConversation conv = MAConversationCache.getInstance().getConversationFromMaster(colleague.conversationId);
                // SCROLL_TO_END is only set when cached conversation data is current, so the
                // compose screen opens at the newest message.
                if (conv != null && !conv.isDataStale) {
                    composeIntent.putExtra("SCROLL_TO_END", true);
                }
                startActivityForResult(composeIntent, 1001);
            } else if (conversationEnv.objectType == 1) {
                MConversation conversation = (MConversation) conversationEnv;
                composeIntent.putExtra("conv_id", conversation.id);
                MModel colleague = null;
                // For a one-to-one chat the colleague is the first member whose id differs from
                // the signed-in user's; if the user is unknown, no colleague is chosen.
                if (!conversation.isGroup) {
                    MMember person;
                    for (int i = 0; i < conversation.members.size(); i++) {
                        person = conversation.members.get(i);
                        if (person != null && person.user != null && person.user.id != null
                                && Engage.myUser != null && !person.user.id.equals(Engage.myUser.id)) {
                            colleague = (EngageUser) person.user;
                            break;
                        }
                    }
                }

                if (!conversation.isDataStale) {
                    composeIntent.putExtra("SCROLL_TO_END", true);
                }

                if (colleague != null) {
                    composeIntent.putExtra("colleague_felix_id", colleague.id);
                }
                startActivityForResult(composeIntent, 1001);
            }
        } else {
            startActivityForResult(composeIntent, 1001);
        }
        Log.d(TAG, "showComposeScreen() : END");
    }

    @Override
    public void gotPush(HashMap response) {
        if (response != null && response.size() > 0) {
            String code;
            Message message;
            Log.d(TAG, "gotPush hm :: " + response);
            // A "UUP" subtype refreshes the recent list whatever code or pushType the same payload
            // carries.
            if (response.containsKey("msgSubType") && ((String) response.get("msgSubType")).equalsIgnoreCase("UUP")) {
                restoreRecentModels();
            }
            if (response.containsKey("code")) {
                code = (String) response.get("code");
                // Only these four codes are passed to the UI, as what -1 with the server text as
                // obj; any other code is dropped.
                if (code.equals("MSSUB_001") || code.equals("MSSUB_002") || code.equals("ERR_001") || code.equals("ERR_002")) {
                    String text = (String) response.get("text");
                    message = mHandler.obtainMessage(-1, 1, 1, text);
                    mHandler.sendMessage(message);
                }
            } else if (response.containsKey("pushType")) {
                // The value is unboxed without a check, so a pushType entry must be a non-null
                // Integer.
                int push_type = (Integer) response.get("pushType");
                switch (push_type) {
                    case -1:
                        CommonHelpers.logBuilderBoolean(CommonHelpers.newBuilderFromString("gotPush() : responseSuccessful "), responseSuccessful, TAG);
                        // The flag is set and cleared within this case, so the check after it
                        // always passes and nothing carries over to the next push.
                        responseSuccessful = true;
                        if (responseSuccessful) {
                            SharedPreferences pulsePrefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                            SharedPreferences.Editor editor = pulsePrefs.edit();
                            // presenceRequest is 3 by default and 4 when the stored self presence
                            // is "Busy"; here it is only logged.
                            int presenceRequest = 3;
                            String selfPresence = pulsePrefs.getString("self_presence", "Offline");
                            if (selfPresence.equalsIgnoreCase("Busy")) {
                                presenceRequest = 4;
                            }
                            Log.d(TAG, "gotPush() : presenceRequest " + presenceRequest);
                            // Clearing isReconnect stops callOnResume from refreshing again after
                            // the connection has already recovered.
                            editor.putBoolean("isReconnect", false);
                            editor.commit();
                            message = mHandler.obtainMessage(2, -1, -1);
                            mHandler.sendMessage(message);
                            responseSuccessful = false;
                        }
                        break;
                    case 16:
                        // Unread counts are refreshed on this push only while the new-chat
                        // notification flag is on.
                        if (ConfigurationCache.isNewChatNotification) {
                            updateCounts();
                        }
                        break;
                    case 1:
                    case 3:
                    case 5:
                        updateNotificationList(push_type);
                        break;
                    case 7:
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Same notification id as in gotIM: the pending chat notification is
                        // cleared before the list is reloaded.
                        notificationManager.cancel(R.layout.dynamic_dashboard);
                        restoreRecentModels();
                        break;
                    case 8:
                        PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                        gotColleagueDetails();
                        break;
                    case 9:
                    case 10:
                        restoreRecentModels();
                        break;
                }
            }
        }
    }

    @Override
    public void isSearchUIEnable(boolean isShow) {
        if (isShow) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                SearchChatFragment fragment = new SearchChatFragment();
                // commitAllowingStateLoss lets the search screen open even after state is saved;
                // the commit is asynchronous, so the new fragment usually has no view yet and
                // setDataList is skipped.
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, fragment, "SearchChatFragment")
                        .commitAllowingStateLoss();
                if (fragment.getView() != null) {
                    fragment.setDataList();
                }
                // This flag sends onActivityResult to the search fragment instead of the tab
                // fragment.
                isSearchFragmentShown = true;
            }
            // Search mode hides the tabs, pager, search bar, compose button and bottom navigation
            // and shows only the fragment container; the else branch restores them.
            findViewById(R.id.bottomNavigation).setVisibility(View.GONE);
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
            findViewById(R.id.tabs).setVisibility(View.GONE);
            findViewById(R.id.viewpager).setVisibility(View.GONE);
            findViewById(R.id.searchBar).setVisibility(View.GONE);
            findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
            findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.tabs).setVisibility(View.VISIBLE);
            findViewById(R.id.viewpager).setVisibility(View.VISIBLE);
            findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
            findViewById(R.id.fragment_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Rows in the chat list carry their MConversation as the view tag, and a click opens it in
        // the compose screen.
        if (viewId == R.id.conv_container || viewId == R.id.smContentView || viewId == R.id.swipe_menu_layout) {
            isActivityPerformed = true;
            showComposeScreen((MConversation) v.getTag());
        } else if (viewId == R.id.mute_chat_layout) {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof MAChatListBaseFragment) {
                ((MAChatListBaseFragment) fragment).onClick(v);
            }
        } else if (viewId == R.id.activity_title_logo || viewId == R.id.app_header_logo) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof MANewChatListFragment) {
                // The soft keyboard of the current tab's filter field is closed before the drawer
                // opens.
                if (currentFragment != null && imm != null && null != ((MANewChatListFragment) currentFragment).messangerFilterEdittext)
                    imm.hideSoftInputFromWindow(((MANewChatListFragment) currentFragment).messangerFilterEdittext.getWindowToken(), 0);
            } else if (currentFragment instanceof MAChatListBaseFragment) {
                if (currentFragment != null && imm != null && null != ((MAChatListBaseFragment) currentFragment).messangerFilterEdittext)
                    imm.hideSoftInputFromWindow(((MAChatListBaseFragment) currentFragment).messangerFilterEdittext.getWindowToken(), 0);
            }
            // Open the drawer.
            if (mMenuDrawer != null) {
                isActivityPerformed = true;
                mMenuDrawer.toggleMenu();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() BEGIN");
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<>(MAChatListView.this);
        isServerVersion155 = Utility.isServerVersion15_5(activityRef.get());
        final Intent intent = getIntent();
        String action = intent.getAction();
        // When a launcher asks for a shortcut, this activity only returns the shortcut description
        // as its result and finishes without building any UI.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            // The shortcut is only offered once someone is logged in; the check defaults to true,
            // so a missing preference sends the user to login.
            if (PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in", true)) {
                Intent launchLogin = new Intent(getApplicationContext(), LoginView.class);
                launchLogin.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(launchLogin);
                MAChatListView.this.finish();
                return;
            }
            Intent shortcutIntent = new Intent();
            shortcutIntent.setClassName(this, "com.ms.engage.ui.CreateChatShortcuts");
            shortcutIntent.putExtra("com.ms.engage.ui.CreateChatShortcuts", "ExampleCo Provided This Shortcut");
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.setAction("com.ms.engage.action.LAUNCH_CHATS");
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Intent installIntent = new Intent();
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.chat_display_name));
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this,
                    R.drawable.appicon);
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            setResult(RESULT_OK, installIntent);
            this.finish();
            return;

        } else if ("com.ms.engage.action.LAUNCH_CHATS".equals(action)) {
            if (PulsePreferencesUtility.INSTANCE.get(activityRef.get()).getBoolean("last_logged_in", true)) {
                Intent launchLogin = new Intent(getApplicationContext(), LoginView.class);
                launchLogin.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(launchLogin);
                MAChatListView.this.finish();
                return;
            }
        }
        if (intent.getExtras() != null)
            openScreenFromPendingIntent(intent);
        Log.d(TAG, "callOnCreate() : BEGIN ");
        // setMenuDrawer inflates the chat layout, so every findViewById below depends on it
        // running first.
        super.setMenuDrawer(R.layout.chat_main_layout);
        Toolbar toolbar = findViewById(R.id.headerBar);
        headerBar = new MAToolBar(activityRef.get(), toolbar);
        Log.d(TAG, "callOnCreate() : END ");
        // Resetting both inbox response markers to -1 makes the fragments treat the inbox as not
        // yet fetched on this launch.
        forceRefresh = true;
        Cache.inboxRequestResponse = -1;
        Cache.unreadInboxRequestResponse = -1;
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);
        MAThemeUtil.INSTANCE.setTabLayoutColor(activityRef.get(), tabLayout);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setVisibility(View.VISIBLE);
        // The limit of 4 is above the two pages, so both tab fragments stay attached and either
        // can be found by its pager tag.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new ChatPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ChatPageChangeListener(this));
        tabLayout.setupWithViewPager(viewPager);
        // An explicit landing tab wins over the saved filter, and it is stored back so the next
        // launch without the extra opens the same tab.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("landing_tab_pos")) {
            int pos = getIntent().getIntExtra("landing_tab_pos", 0);
            viewPager.setCurrentItem(pos);
            // Opening the notifications tab directly counts as seeing the new-chat marker, so the
            // flag is cleared before updateTabs draws the bubble.
            if (isServerVersion155 && pos == 1) {
                ConfigurationCache.isNewChatNotification = false;
            }
            updateTabs(pos);

            saveMessengerFilter(pos);
        } else {
            // With no landing tab, the saved filter decides the tab: the "all" label opens tab 0
            // and any other stored value opens tab 1.
            String filter = PulsePreferencesUtility.INSTANCE.get(activityRef.get())
                    .getString("messenger_filter", getResources().getString(R.string.all));
            if (filter != null) {
                if (filter.equalsIgnoreCase(getString(R.string.all))) {
                    viewPager.setCurrentItem(0);
                    updateTabs(0);
                } else {
                    viewPager.setCurrentItem(1);
                    updateTabs(1);
                }
            }
        }

        // headerBar is built just above, so this fallback only runs if the MAToolBar constructor
        // left it null.
        if (headerBar == null && activityRef.get() != null) {
            toolbar = findViewById(R.id.headerBar);
            if (toolbar != null) {
                headerBar = new MAToolBar(activityRef.get(), toolbar);
                headerBar.removeAllActionViews();
                headerBar.setActivityName(ConfigurationCache.ChatLabel, activityRef.get(), false, false, true);
            }
        } else {
            headerBar.removeAllActionViews();
            headerBar.setActivityName(ConfigurationCache.ChatLabel, activityRef.get(), false, false, true);
        }

        // Server 15.5 swaps the messenger filter row for a search bar, and the same flag picks the
        // tab fragments and tab titles.
        if (isServerVersion155) {
            findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
            findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
            filterEditText = ((LinearLayout) findViewById(R.id.common_search_box_layout)).findViewById(R.id.filter_edit_text);
            headerBar.setSearchBar(activityRef.get());
            MAThemeUtil.INSTANCE.setViewThemeDarkBackground(findViewById(R.id.searchBar));
            MAThemeUtil.INSTANCE.setSearchBtnTheme((LinearLayout) findViewById(R.id.searchContainer));
            filterEditText.setOnClickListener(new ChatListSearchClickListener(this));
        } else {
            findViewById(R.id.messenger_filter_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.searchBar).setVisibility(View.GONE);
        }

        String[] array = Utility.getAppsRelatedShareActions(activityRef.get(), "MangoTalk", false);
        shareActions = new ArrayList<>(Arrays.asList(array));

        // With no share actions nothing can be composed, so the compose button is hidden.
        if (shareActions.isEmpty()) {
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        } else {
            View composeBtn = findViewById(R.id.compose_btn);
            if (composeBtn != null) {
                composeBtn.setVisibility(View.VISIBLE);
                Utility.setComposeBtnColor(activityRef.get(), composeBtn);
                PressEffectHelper.attach(composeBtn);
                composeBtn.setOnTouchListener(activityRef.get());
            }
        }
        Log.d(TAG, "onCreate() END");
    }


    public void showActionBar() {
        if (getActionBar() != null) {
            try {
                if (getSupportActionBar() != null) {
                    // The method is looked up on the support action bar but invoked on
                    // getActionBar(); any reflection failure is only printed, and the bar is shown
                    // either way.
                    Method setShowHideAnimationEnabledMethod = getSupportActionBar().getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
                    setShowHideAnimationEnabledMethod.invoke(getActionBar(), false);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            getActionBar().show();
        }
    }

    /**
     * Tabs reuse an existing custom view, so updating counts does not stack inflated views; a
     * fresh one is inflated only for a tab that has none.
     */
    final void updateTabs(int selectedPos) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            View tabView;
            TextView tabTextView;
            TextView countBubbleTextView;
            tabView = LayoutInflater.from(activityRef.get()).inflate(R.layout.main_tabs_layout_single_tab, null);
            if (tabLayout.getTabAt(i).getCustomView() != null) {
                tabView = tabLayout.getTabAt(i).getCustomView();
            }
            tabTextView = tabView.findViewById(R.id.tabLabel);
            countBubbleTextView = tabView.findViewById(R.id.updateCountIcon);
            tabTextView.setText(pagerAdapter.getPageTitle(i));
            if (isServerVersion155) {
                // On 15.5 only the notifications tab shows a "new" marker, driven by the
                // configuration flag instead of a count.
                if (i == 1 && ConfigurationCache.isNewChatNotification) {
                    countBubbleTextView.setText(getString(R.string.str_new));
                    countBubbleTextView.setVisibility(View.VISIBLE);
                } else {
                    countBubbleTextView.setVisibility(View.GONE);
                }
            } else {
                if (MAConversationCache.convUnreadCount == 0) {
                    tabView.findViewById(R.id.updateCountIcon_layout).setVisibility(View.GONE);
                } else {
                    tabView.findViewById(R.id.updateCountIcon_layout).setVisibility(View.VISIBLE);
                    MAThemeUtil.INSTANCE.setViewBackgroundColor(tabView.findViewById(R.id.updateCountIcon), ContextCompat.getColor(activityRef.get(), R.color.unreadCountColor));
                    // The number is shown only when no team filter is active, and only on the
                    // unread tab.
                    if (Cache.selectedFilterTeam.size() == 0) {
                        countBubbleTextView.setVisibility(View.VISIBLE);
                    } else {
                        countBubbleTextView.setVisibility(View.GONE);
                    }
                    if (i == 1) {
                        final int count = MAConversationCache.convUnreadCount;
                        // Counts above 999 are capped to the "999+" string, so 1250 shows as
                        // "999+" and 42 shows as "42".
                        countBubbleTextView.setText(String.valueOf(count > 999 ? getString(R.string.str_999_plus) : count));
                    } else {
                        countBubbleTextView.setVisibility(View.GONE);
                    }
                }
            }
            tabTextView.setTextColor(ContextCompat.getColor(activityRef.get(), i == selectedPos ? R.color.selected_tab_text_color : R.color.default_tab_text_color));

            tabLayout.getTabAt(i).setCustomView(tabView);
        }
    }

    /**
     * The filter is stored by its label text: position 0 saves "all" and any other position saves
     * "unread only", which onCreate reads back.
     */
    final void saveMessengerFilter(int position) {
        SharedPreferences prefs = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("messenger_filter", position == 0 ? getResources().getString(R.string.all) : getResources().getString(R.string.str_unread_only));
        editor.commit();

    }

    class ChatPagerAdapter extends FragmentPagerAdapter {
        ChatPagerAdapter(FragmentManager fm) {
            // Only the visible page reaches RESUMED, so a hidden tab's onResume does not run until
            // it is shown.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // The pager always has exactly two pages; getItem, getPageTitle and updateTabs rely on
            // positions 0 and 1.
            return 2;
        }

        @Override
        public @NotNull
        Fragment getItem(int position) {
            if (isServerVersion155) {
                if (position == 0) {
                    return new MANewChatListFragment();
                } else {
                    return new MAChatNotificationsListFragment();
                }
            } else {
                if (position == 0) {
                    return new MAChatListAllFragment();
                } else {
                    return new MAChatListUnreadFragment();
                }
            }
        }

        @Override
        public @Nullable
        CharSequence getPageTitle(int position) {
            if (isServerVersion155) {
                if (position == 0) {
                    return getString(R.string.str_my_chats);
                } else {
                    return getString(R.string.str_chat_notifications);
                }
            } else {
                if (position == 0) {
                    return getString(R.string.all);
                } else {
                    return getString(R.string.str_unread_only);
                }
            }
        }
    }

    private void restoreRecentModels() {
        // what 2 with no args asks the current tab to reload its list through handleUI.
        Message message = mHandler.obtainMessage(2);
        mHandler.sendMessage(message);
    }

    /**
     * Fragments are found by the tag FragmentPagerAdapter gives its pages, "android:switcher:" +
     * pager id + ":" + position, so this only works while that adapter hosts the tabs. Null before
     * the pager exists.
     */
    final Fragment getCurrentFragment() {
        if (viewPager != null) {
            if (isServerVersion155) {
                if(viewPager.getCurrentItem() == 0) {
                    // In the newer layout the second tab holds a different fragment type, so this
                    // branch returns a plain Fragment instead of casting it to a chat list
                    // fragment.
                    return (MANewChatListFragment) getSupportFragmentManager().findFragmentByTag(CommonHelpers.newBuilderFromString("android:switcher:").append(viewPager.getId()).append(":").append(viewPager.getCurrentItem()).toString());
                }else{
                    return getSupportFragmentManager().findFragmentByTag(CommonHelpers.newBuilderFromString("android:switcher:").append(viewPager.getId()).append(":").append(viewPager.getCurrentItem()).toString());

                }
            } else {
                // Before 15.5 both tabs hold MAChatListBaseFragment subclasses, so this cast holds
                // for either position.
                return (MAChatListBaseFragment) getSupportFragmentManager().findFragmentByTag(CommonHelpers.newBuilderFromString("android:switcher:").append(viewPager.getId()).append(":").append(viewPager.getCurrentItem()).toString());
            }
        }
        return null;
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse ret = super.cacheModified(transaction);
        int trans_code = transaction.requestType;
        // Only transactions the base activity left unhandled reach the chat screen.
        if (!ret.isHandled) {
            Message message;
            // Request 683 is queued whichever tab is shown: arg2 is 4 on error with the error
            // text, otherwise 3 with the extra info.
            if (trans_code == 683) {

                if (ret.isError) {
                    message = mHandler.obtainMessage(1, trans_code, 4, ret.errorString);
                } else {
                    message = mHandler.obtainMessage(1, trans_code, 3, transaction.extraInfo);
                }
            } else {
                Fragment currentFragment = getCurrentFragment();

                // Other transactions need a tab fragment; none is attached yet, so the response is
                // dropped.
                if (currentFragment == null) {
                    return ret;
                }
                // Errors on request 682 are dropped; on success the extra info is queued for
                // handleUI.
                if (trans_code == 682) {
                    if (ret.isError) {
                        return ret;
                    }
                    message = mHandler.obtainMessage(1, trans_code, 3, transaction.extraInfo);
                } else if (currentFragment instanceof MANewChatListFragment) {
                    ((MANewChatListFragment) currentFragment).cacheModified(transaction);
                    return ret;
                } else if (currentFragment instanceof MAChatListBaseFragment) {
                    ((MAChatListBaseFragment) currentFragment).cacheModified(transaction);
                    return ret;
                } else {
                    return ret;
                }
            }
            mHandler.sendMessage(message);
        }
        return ret;
    }

    @Override
    public void filterQuery(@NotNull String query) {
        // Clearing the query puts the recent-items list back in the search fragment.
        if (query.isEmpty()) {
            SearchChatFragment fragment = (SearchChatFragment) getSupportFragmentManager().findFragmentByTag("SearchChatFragment");
            if (fragment != null) {
                fragment.attachRecent();
            }
        }

    }

    @Override
    public @NotNull String getHintText() {
        // As well as returning the hint, this writes it into the filter field as text.
        String chatHintText = getString(R.string.str_search_in) + " " + ConfigurationCache.ChatPluralName;
        TextView searchView = findViewById(R.id.filter_edit_text);
        searchView.setText(chatHintText);
        return chatHintText;
    }

    @Override
    public void gotColleagueDetails() {
        // Negative args are local markers, not transaction codes, so the tab's handleUI can tell
        // them apart: -166 colleague details, -165 conversation details, -164 conversation list,
        // -163 leave conversation, -133 counts.
        Message message = mHandler.obtainMessage(2, -166, -166);
        mHandler.sendMessage(message);
    }

    @Override
    public void gotConversationDetails(String conversationId) {
        boolean isSuccess = true;
        // Details are only forwarded once the current tab has its adapter; with no usable tab
        // nothing is queued.
        Fragment currentTabFragment = getCurrentFragment();
        if (currentTabFragment instanceof MANewChatListFragment) {
            if (currentTabFragment != null && ((MANewChatListFragment) currentTabFragment).adapter == null) {
                isSuccess = false;
            }
        } else if (currentTabFragment instanceof MAChatListBaseFragment) {
            if (currentTabFragment != null && ((MAChatListBaseFragment) currentTabFragment).adapter == null) {
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }


        if (isSuccess) {
            Message message = mHandler.obtainMessage(2, -165, -165);
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void gotConversationsList(int statusOfGetConversation) {
        Log.d(TAG, "gotConversationsList() :: BEGIN");

        Fragment currentTabFragment = getCurrentFragment();
        // gotRes marks that the list response arrived, so the tab can stop waiting for it.
        if (currentTabFragment instanceof MANewChatListFragment) {
            if (currentTabFragment != null)
                ((MANewChatListFragment) currentTabFragment).gotRes = true;
        } else if (currentTabFragment instanceof MAChatListBaseFragment) {
            if (currentTabFragment != null)
                ((MAChatListBaseFragment) currentTabFragment).gotRes = true;
        }

        Message message = mHandler.obtainMessage(2, -164, -164, statusOfGetConversation);
        mHandler.sendMessage(message);
        Log.d(TAG, "gotConversationsList() :: END");
    }

    @Override
    public void gotIM(EngageMMessage message) {
        Log.d(TAG, "gotIM() :: BEGIN ");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.layout.dynamic_dashboard);
        Message msg;
        // Type 1 messages with subtype 13 are ignored; subtypes 5 and 12 also go to the base
        // handler, and every other type 1 reaches the list with the type in both args.
        if (message.type == 1) {
            if (message.subType == 13) {
                return;
            }
            if (message.subType == 5 || message.subType == 12) {
                super.gotIM(message);
            }
            msg = mHandler.obtainMessage(2, message.type, message.type);
            mHandler.sendMessage(msg);
        } else {
            // Outside type 1, subtypes 5 and 12 start the leave-conversation flow, type 3 is
            // ignored, and the rest reload the list only while the activity is alive.
            if (message.subType == 5 || message.subType == 12) {
                handleLeaveConversationFlow(message);
            } else if (message.type != 3) {
                if (!(activityRef == null || activityRef.get() == null || !UiUtility.isActivityAlive(activityRef.get()))) {
                    msg = mHandler.obtainMessage(2);
                    mHandler.sendMessage(msg);
                }
            }
        }

        Log.d(TAG, "gotIM() :: END");
    }

    @Override
    public void gotPresenceData() {
        gotColleagueDetails();
    }

    @Override
    protected void handleLeaveConversationFlow(EngageMMessage message) {
        Log.d(TAG, "handleLeaveConversationFlow() BEGIN");
        Message msg = mHandler.obtainMessage(2, -163, -163, message);
        mHandler.sendMessage(msg);
        Log.d(TAG, "handleLeaveConversationFlow() END");
    }

    @Override
    public void handleListFilterActions(String selectedString) {

    }

    @Override
    public void handleListFilterActions(int selectedPosition) {
    }

    @Override
    public void handleUI(Message msg) {
        if (msg != null) {
            Fragment currentFragment = getCurrentFragment();
            int transCode = msg.arg1;
            // 682 and 683 only concern the chat notifications tab; all other messages go to
            // whichever chat list tab is shown.
            if (transCode == 682) {
                int actionType = msg.arg2;
                if (msg.what == 1) {
                    if (actionType == 3) {
                        if (currentFragment instanceof MAChatNotificationsListFragment) {
                            // A Boolean obj is passed to setGotZero before the list is rebuilt.
                            if (msg.obj instanceof Boolean) {
                                ((MAChatNotificationsListFragment) currentFragment).setGotZero((Boolean) msg.obj);
                            }
                            ((MAChatNotificationsListFragment) currentFragment).setListData(true);
                        }
                    }
                }
            } else if (transCode == 683) {
                int actionType = msg.arg2;
                if (msg.what == 1) {
                    if (actionType == 3) {
                        // The toast for a failed 683 only shows while the notifications tab is
                        // visible.
                        if (!(currentFragment instanceof MAChatNotificationsListFragment)) {
                            return;
                        }
                    } else {
                        if (!(currentFragment instanceof MAChatNotificationsListFragment)) {
                            return;
                        }
                        if (msg.obj != null) {
                            MAToast.makeText(activityRef.get(), msg.obj.toString(), Toast.LENGTH_SHORT);
                        }
                    }
                    ((MAChatNotificationsListFragment) currentFragment).getMaChatNotificationsAdapter().notifyDataSetChanged();
                }
            } else {
                if (currentFragment instanceof MANewChatListFragment) {
                    ((MANewChatListFragment) currentFragment).handleUI(msg);
                } else if (currentFragment instanceof MAChatListBaseFragment) {
                    ((MAChatListBaseFragment) currentFragment).handleUI(msg);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Lets fragments reach the base activity's handleUI, since this class overrides it to forward
     * messages back to them.
     */
    public void handleUIinParent(Message msg) {
        super.handleUI(msg);
    }

    @Override
    public void hideComposeBtn() {
        View composeBtn = findViewById(R.id.compose_btn);
        // The button is only made transparent, so it stays laid out and still takes touches.
        composeBtn.setAlpha(0f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() BEGIN");
        // back from a chat: its row shows what the chat left (read, its last message)
        if (requestCode == MAChatListBaseFragment.MESSAGES_SCREEN_REQUEST_CODE)
            restoreRecentModels();
        // Results go to the visible tab unless search is open; the search fragment gets them once
        // and the flag is then cleared.
        if (getCurrentFragment() != null && !isSearchFragmentShown) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("SearchChatFragment");
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
                isSearchFragmentShown = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult() END");
    }

    @Override
    public void onBackPressed() {
        isActivityPerformed = true;
        if (getIntent() != null && getIntent().getExtras() != null) {
            // from_login is dropped so a later recreation with this intent is not treated as a
            // fresh login.
            getIntent().removeExtra("from_login");
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration saveConfig) {
        super.onConfigurationChanged(saveConfig);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy() BEGIN");
        super.onDestroy();
        Log.d(TAG, "onDestroy() END");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode != KeyEvent.KEYCODE_SEARCH) {
            if (msg.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mMenuDrawer != null) {
                    int drawerState = mMenuDrawer.getDrawerState();
                    if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                        mMenuDrawer.closeMenu();
                        return true;
                    }
                    SharedPreferences pulsePrefs = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
                    String domainLandingPage = pulsePrefs.getString("domain_landing_page", "D");
                    // If chat is not the domain landing page, the drawer selection goes back to
                    // the stored landing page before finishing.
                    if (!domainLandingPage.equalsIgnoreCase("CHAT")) {
                        int landingPageIndex = pulsePrefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                        MenuDrawer.setSelectedIndex(landingPageIndex);
                        Utility.setActiveScreenPosition(activityRef.get(), landingPageIndex);
                        isActivityPerformed = true;
                    }
                    // Back always finishes the activity instead of the default back handling,
                    // unless the drawer is open.
                    finish();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory : BEGIN");
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d(TAG, "onLowMemory : END");
    }

    @Override
    public void onMoreClick() {
        // Unlike onCreate, this asks for the share actions with true, and builds the list fresh
        // for this dialog.
        String[] array = Utility.getAppsRelatedShareActions(activityRef.get(), "MangoTalk", true);
        final ArrayList<String> shareActions = new ArrayList<String>(Arrays.asList(array));
        Utility.openComposeDialog(activityRef.get(), shareActions).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {// Open the drawer.
            if (mMenuDrawer != null)
                mMenuDrawer.toggleMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause() BEGIN");
        super.onPause();
        Cache.unregisterGotConversationDetailsListener();
        Cache.unregisterGotConversationsListener();
        if (PushService.getPushService() != null) {
            PushService.getPushService().setGotIMListener(null);
        }
        Log.d(TAG, "onPause() END");
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume() BEGIN");
        super.onResume();
        // callOnResume runs only when the push service exists; otherwise onServiceStartCompleted
        // runs it later.
        if (PushService.getPushService() != null) {
            callOnResume();
        }
        Log.d(TAG, "onResume() END");
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d(TAG, "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        CommonHelpers.logAppendInt(CommonHelpers.newBuilderFromString("onServiceStartCompleted()"), Cache.inboxRequestResponse, TAG);
        // The inbox markers are reset again so the lists refetch once the service is up.
        Cache.inboxRequestResponse = -1;
        Cache.unreadInboxRequestResponse = -1;
        callOnResume();
        CommonHelpers.logAppendInt(CommonHelpers.newBuilderFromString("onServiceStartCompleted()"), Cache.inboxRequestResponse, TAG);
        Log.d(TAG, "onServiceStartCompleted() : END ");
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier(activityRef.get());
            PushService.getPushService().setGotIMListener(activityRef.get());
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart() BEGIN");
        super.onStart();
        Log.d(TAG, "onStart() END");
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop() BEGIN");
        super.onStop();
        if (PushService.getPushService() != null) {
            PushService.getPushService().unRegisterPushNotifier(activityRef.get());
        }
        Log.d(TAG, "onStop() END");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.compose_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    v.startAnimation(UiUtility.getAnimation(1f, .5f));
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    int id = CommonHelpers.animateViewId(1f, .5f, v);
                    // The dialog only opens when the release lands on the compose button itself.
                    if (id == R.id.compose_btn) {
                        Utility.openComposeDialog(activityRef.get(), shareActions).show();
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    v.startAnimation(UiUtility.getAnimation(.5f, 1f));

            }
        } else {
            super.onTouch(v, event);
        }

        // Returning true consumes every touch, including those passed to the base class.
        return true;
    }

    public void openTeamFilter() {
        ((AppBarLayout) findViewById(R.id.appBar)).setExpanded(true, true);
    }

    @Override
    protected void refreshView() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MANewChatListFragment) {
            ((MANewChatListFragment) fragment).refreshView();
        } else if (fragment instanceof MAChatListBaseFragment) {
            ((MAChatListBaseFragment) fragment).refreshView();
        }
    }

    @Override
    public void searchItem(@NotNull String quey) {
        if (headerBar != null) {
            headerBar.setSearchQuery(quey);
            searchOnServer(quey);
        }
    }

    @Override
    public void searchOnServer(@NotNull String quey) {
        RecentCache.INSTANCE.getRecentlySearchHints().add(quey);
        Fragment checkFragment = getSupportFragmentManager().findFragmentByTag("SearchChatFragment");
        if (checkFragment != null) {
            ((SearchChatFragment) checkFragment).doFilter(quey);
        }
    }

    @Override
    public void setFilterListActions(String filterName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get(), R.style.customMaterialDialogNoTiitle);
        builder.setIcon(0);

        List<String> filterList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.chat_list_filters)));
        // indexOf gives -1 for an unknown name, so the dialog opens with nothing checked.
        int checkedItem = filterList.indexOf(filterName);
        builder.setSingleChoiceItems(filterList.toArray(new String[0]), checkedItem, (dialogInterface, i) -> {
            // Choosing the entry that is already checked only dismisses the dialog.
            if (i != checkedItem) {
                handleListFilterActions(i);
            }
            dialogInterface.dismiss();
        });
        final AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    @Override
    public void showComposeBtn() {
        View composeBtn = findViewById(R.id.compose_btn);
        composeBtn.setAlpha(1f);
    }

    @Override
    public void updateCounts() {
        Message message = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(message);
    }

    @Override
    public void updateWhatsNewChats() {

    }

    public void updateUnreadCount() {
        CommonHelpers.logAppendInt(CommonHelpers.newBuilderFromString("updateUnreadCount: "), MAConversationCache.convUnreadCount, TAG);
        // The tabs are redrawn for the current page so its selected colour is kept.
        updateTabs(viewPager.getCurrentItem());
    }

}
