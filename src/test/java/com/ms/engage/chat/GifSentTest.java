package com.ms.engage.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.GifListActivity;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.SpecialEffectPreviewActivity;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * In a conversation the user sends a GIF (attach row > GIF, searched at the GIF service and picked) and a message with
 * an effect (Special > Set an effect > Send): the GIF shows in the conversation and the server keeps both. A GIF the
 * other member sent before, read back from the server, shows as a GIF row too.
 */
@RunWith(RobolectricTestRunner.class)
public class GifSentTest {
    @Test
    public void aGifAndAnEffectAreSent() throws Exception {
        StubServer server = TestServer.get();
        ChatScreens.sendAs(server, "carol@acme.test", "carol-pass-3", server.apiBase() + "httpsMessaging", "application/x-www-form-urlencoded",
                "xml=" + URLEncoder.encode("<message to=\"301\" id=\"1765000000000\" type=\"chat\"><mstag msgSubType=\"GIF\"/><body>https://api.tenor.com/media/1/gif.gif</body></message>", "UTF-8"));
        MAComposeScreen conversation = ChatScreens.openConversation(server, "bob@acme.test", "bob-pass-2", "Carol Chen");
        // Carol's GIF, read back from the server as the conversation's last message, shows as a GIF row, not as its address
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "via Tenor", 20000) && !AppDriver.texts(conversation).contains("gif.gif"));
        // Carol is signed in (she sent it): her banner does not call her offline
        assertFalse(AppDriver.texts(conversation), AppDriver.texts(conversation).contains("Carol is offline"));

        AppDriver.tap(conversation, conversation.getString(R.string.str_gif));
        GifListActivity gifs = AppDriver.follow(conversation, GifListActivity.class, 5000);
        // the trending GIFs show first
        assertTrue(AppDriver.idleUntil(() -> ChatScreens.drawn(gifs) && ((RecyclerView) gifs.findViewById(R.id.gif_list)) != null
                && ((RecyclerView) gifs.findViewById(R.id.gif_list)).getChildCount() > 0, 20000));
        EditText search = gifs.findViewById(R.id.filter_edit_text);
        AppDriver.tap(search);
        search.setText("party");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView[] grid = new RecyclerView[1]; // the search's page: the one GIF tagged so
        assertTrue(AppDriver.idleUntil(() -> ChatScreens.drawn(gifs) && (grid[0] = gifs.findViewById(R.id.gif_list)) != null
                && grid[0].getAdapter().getItemCount() == 1 && grid[0].getChildCount() == 1, 20000));
        AppDriver.touch(grid[0].getChildAt(0));
        AppDriver.tap(gifs, gifs.getString(R.string.str_send));
        shadowOf(conversation).receiveResult(gifs.getIntent(), shadowOf(gifs).getResultCode(), shadowOf(gifs).getResultIntent());
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "via Tenor", 10000));

        ((EditText) conversation.findViewById(R.id.message_edit_text)).setText("Great work, team");
        AppDriver.tap(conversation, conversation.getString(R.string.chat_special));
        AppDriver.tap(conversation, conversation.getString(R.string.str_set_an_effect));
        SpecialEffectPreviewActivity effect = AppDriver.follow(conversation, SpecialEffectPreviewActivity.class, 5000);
        assertTrue(AppDriver.texts(effect), AppDriver.texts(effect).contains("Great work, team"));
        AppDriver.tap(effect, effect.getString(R.string.str_send));
        shadowOf(conversation).receiveResult(effect.getIntent(), shadowOf(effect).getResultCode(), shadowOf(effect).getResultIntent());

        String[] history = {""};
        boolean kept = AppDriver.idleUntil(() -> {
            try { history[0] = ChatScreens.serverHistory(server, "301"); } catch (Exception e) { return false; }
            return history[0].contains("\"body\":\"https://api.tenor.com/media/3/gif.gif\"") && history[0].contains("\"msgSubType\":\"GIF\"")
                    && history[0].contains("\"body\":\"Great work, team\"") && history[0].contains("\"anim\":\"effectBalloons\"");
        }, 20000);
        assertTrue(history[0], kept);
        assertEquals("", ((EditText) conversation.findViewById(R.id.message_edit_text)).getText().toString());
    }
}
