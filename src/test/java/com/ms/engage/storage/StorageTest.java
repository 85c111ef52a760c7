/*
 * Checks the app's SQLite storage under Robolectric, with each database taken from a DBManager
 * built on the application context. Like records are grouped and cleared by feed id, a text value
 * goes through Crypto's encryption and back, and a shortcut row loaded into the grid cache carries
 * its conversation id and a font flag in its intent extras.
 */
package com.ms.engage.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import ms.imfusion.model.BaseGridModel;
import com.ms.engage.Cache.FeedLike;
import com.ms.engage.Cache.GridData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The app's SQLite store: likes kept per feed, chat text kept encrypted, and a shortcut kept with its conversation. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void likesAreKeptPerFeed() {
        Context ctx = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DBManager(ctx).getWritableDatabase();
        LikeTable.addRecord(db, new FeedLike("11"), 5L);
        LikeTable.addRecord(db, new FeedLike("12"), 5L);
        LikeTable.addRecord(db, new FeedLike("13"), 6L);

        // The list is read through a second DBManager, so the test expects records written through
        // the first one to be visible there.
        ArrayList<FeedLike> likes = LikeTable.loadFeedLikeList(new DBManager(ctx).getReadableDatabase(), 5L);
        // Feed 5 holds "11" and "12", while "13" went to feed 6, so the count is two.
        assertEquals(2, likes.size());
        assertEquals("11", likes.get(0).felixId);

        LikeTable.deleteAllLikes(db);
        // deleteAllLikes reaches beyond feed 5, so feed 6's single record is gone as well.
        assertEquals(0, LikeTable.loadFeedLikeList(db, 6L).size());
    }

    @Test
    public void cryptoRoundTrips() throws Exception {
        Crypto crypto = new Crypto(RuntimeEnvironment.getApplication());
        // The ciphertext comes back as a String, which must differ from the plain text and decrypt
        // back to it.
        String stored = crypto.dbEncrypt("hello team".getBytes(StandardCharsets.UTF_8));
        assertNotEquals("hello team", stored);
        assertEquals("hello team", crypto.dbDecrypt(stored));
    }

    @Test
    public void aShortcutKeepsItsConversationBesideTheFontFlag() {
        SQLiteDatabase db = new DBManager(RuntimeEnvironment.getApplication()).getWritableDatabase();
        AppsTable.addRecord(db, "Design chat", 0, 0, "com.ms.engage.ui.MAComposeScreen", 1, 0, 0, "Design chat", 0, 1, "301",
                "", "", "", "", "", false, true);
        AppsTable.loadToCache(db);
        // The new shortcut is expected as the last element of gridItems.get(1) once loaded, and
        // its intent extras must carry the "301" and true arguments as conv_id and brandFont.
        BaseGridModel shortcut = GridData.gridItems.get(1).lastElement();
        assertEquals("301", shortcut.intentData.getString("conv_id"));
        assertTrue(shortcut.intentData.getBoolean("brandFont"));
    }
}
