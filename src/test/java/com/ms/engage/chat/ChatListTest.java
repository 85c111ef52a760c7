package com.ms.engage.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.MAGroupSettingsScreen;
import com.ms.engage.widget.recycler.SwipeMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A signed-in user opens the chat list, sees their conversations and opens one to read its messages (an unread one's dot
 * gone once it is read); back on the list, the chat's row swiped, Pin: the server keeps it pinned; its Chat notifications
 * tab says it holds none; Lunch plans left from its Settings is no longer listed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    @Test
    public void chatListShowsConversationsAndAConversationItsMessages() throws Exception {
        MAChatListView list = ChatScreens.openChatList(TestServer.get(), "bob@acme.test", "bob-pass-2");
        assertTrue(AppDriver.texts(list), ChatScreens.shows(list, "Lunch plans", 20000));
        assertTrue(AppDriver.texts(list), ChatScreens.shows(list, "Carol Chen", 1000));

        // Lunch plans, unread, opened and read: back on the list, its row's unread dot is gone
        assertTrue(AppDriver.idleUntil(() -> unreadDot(list, "Lunch plans").isShown(), 10000));
        ChatScreens.tapRow(list, "Lunch plans");
        MAComposeScreen lunch = AppDriver.follow(list, MAComposeScreen.class, 10000);
        assertTrue(AppDriver.texts(lunch), ChatScreens.shows(lunch, "Pizza on Friday?", 20000));
        AppDriver.idleUntil(() -> false, 2000); // read a while
        lunch.finish(); // back: the list gets the chat's result and comes back
        shadowOf(list).receiveResult(lunch.getIntent(), shadowOf(lunch).getResultCode(), shadowOf(lunch).getResultIntent());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        assertTrue(AppDriver.idleUntil(() -> ChatScreens.drawn(list) && !unreadDot(list, "Lunch plans").isShown(), 10000));

        ChatScreens.tapRow(list, "Carol Chen");
        MAComposeScreen conversation = AppDriver.follow(list, MAComposeScreen.class, 10000);
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "Hi Carol, do you have the logo files?", 20000));
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "Yes, they are in Docs > Designs.", 1000));

        // back on the list: her chat's row swiped to the left, its Pin tapped
        View row = ChatScreens.find(list.getWindow().getDecorView(), "Carol Chen");
        while (!(row instanceof SwipeMenuLayout)) row = (View) row.getParent();
        View listView = (View) row.getParent();
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            listView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, action, listView.getWidth() * (0.9f - 0.08f * Math.min(i, 9)), y, 0));
        }
        SwipeMenuLayout swiped = (SwipeMenuLayout) row;
        View pin = row.findViewById(1001);
        assertTrue(AppDriver.tree(row, ""), AppDriver.idleUntil(() -> ChatScreens.drawn(list) && pin.isShown() && swiped.isMenuOpen(), 5000));
        AppDriver.tap(pin);
        assertTrue(AppDriver.idleUntil(() -> {
            try {
                return ChatScreens.serverChats(TestServer.get()).matches("(?s).*\"id\":\"301\",[^}]*\"is_pinned\":\"true\".*");
            } catch (Exception e) {
                return false;
            }
        }, 10000));

        // Lunch plans' drawer > Settings > Leave: No keeps him a member; Yes, the server drops him, the chat closes, Chats no longer lists it
        ChatScreens.tapRow(list, "Lunch plans");
        MAComposeScreen group = AppDriver.follow(list, MAComposeScreen.class, 10000);
        AppDriver.tap(group.findViewById(R.id.conv_name_text));
        assertTrue(AppDriver.texts(group), ChatScreens.shows(group, group.getString(R.string.settings_str), 5000));
        AppDriver.tap(group, group.getString(R.string.settings_str));
        MAGroupSettingsScreen settings = AppDriver.follow(group, MAGroupSettingsScreen.class, 10000);
        AppDriver.tap(settings.findViewById(R.id.leave_conv_btn));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_no_btn_id));
        AppDriver.idleUntil(() -> false, 1000);
        assertTrue(AppDriver.serverGet("conversations/302/members.json").contains("Bob Builder") && !settings.isFinishing());
        AppDriver.tap(settings.findViewById(R.id.leave_conv_btn));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id));
        assertTrue(AppDriver.idleUntil(() -> !AppDriver.serverGet("chats/consolidate_list.json").contains("Lunch plans"), 10000));
        assertTrue(AppDriver.idleUntil(settings::isFinishing, 10000));
        shadowOf(group).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(group.isFinishing());
        shadowOf(list).receiveResult(group.getIntent(), shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        com.ms.engage.social.Social.backTo(list);
        assertTrue(AppDriver.texts(list), AppDriver.idleUntil(() -> !AppDriver.texts(AppDriver.tick(list)).contains("Lunch plans")
                && AppDriver.texts(list).contains("Carol Chen"), 10000));

        // the Chat notifications tab: Bob has none, and it says so
        AppDriver.tapTab(list, list.getString(R.string.str_chat_notifications));
        assertTrue(AppDriver.texts(list), AppDriver.idleUntil(() -> ChatScreens.drawn(list)
                && AppDriver.rowWith(list, "No acknowledgement messages found.") != null
                && AppDriver.rowWith(list, "No acknowledgement messages found.").isShown(), 10000));
        AppDriver.tap(((com.google.android.material.tabs.TabLayout) list.findViewById(R.id.tabs)).getTabAt(0).view);

        // the search bar, "Carol" searched: her chat listed, Lunch plans not
        AppDriver.tap(list.findViewById(R.id.filter_edit_text));
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(AppDriver.tick(list).findViewById(R.id.headerBar)));
        EditText search = null;
        while (search == null) { // the header's search field
            View v = views.pop();
            if (v instanceof EditText && v.isShown()) search = (EditText) v;
            for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        search.setText("Carol");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = list.getSupportFragmentManager().findFragmentByTag("SearchChatFragment").requireView();
        assertTrue(AppDriver.tree(results, ""), AppDriver.idleUntil(() -> AppDriver.tree(AppDriver.tick(results), "").contains("Carol Chen")
                && !AppDriver.tree(results, "").contains("Lunch plans"), 10000));

    }

    /** The unread dot of the chat's row. */
    private static View unreadDot(MAChatListView list, String name) {
        View row = ChatScreens.find(AppDriver.tick(list).getWindow().getDecorView(), name);
        while (!(row instanceof SwipeMenuLayout)) row = (View) row.getParent();
        return row.findViewById(R.id.push_img);
    }
}
