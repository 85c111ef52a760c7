package com.ms.engage.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.AttachmentPreviewActivity;
import com.ms.engage.ui.FileChooserView;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.utils.FileUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** In a conversation the user attaches a file (attach row > File): the server keeps it as a message both members see;
 * a file the other member sent before, read back from the server, shows as one file row and opens when tapped; opened again, the conversation
 * lists each message once; a photo picked from its Gallery is sent and shown as a picture. Her picture and PDF open too, the user's own
 * photo opens as soon as it is sent, and a download that fails says so. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a screen tall enough to show the whole conversation
public class ChatFileTest {
    @Test
    public void aFileSentInAConversationIsInItsHistory() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files.write(new File(Environment.getExternalStorageDirectory(), "Agenda.txt").toPath(), "Items".getBytes());
        StubServer server = TestServer.get();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        sendFile(server, "Floorplan.png", png.toByteArray());
        sendFile(server, "Budget-2027.pdf", "%PDF-1.4\n%%EOF\n".getBytes());
        sendFile(server, "Minutes.txt", "Notes".getBytes());
        MAChatListView list = ChatScreens.openChatList(server, "bob@acme.test", "bob-pass-2");
        ChatScreens.tapRow(list, "Carol Chen");
        MAComposeScreen conversation = AppDriver.follow(list, MAComposeScreen.class, 10000);
        // Carol's file, read back from the server as the conversation's last message, shows as one file row (its name and size)
        assertTrue(AppDriver.texts(conversation), ChatScreens.shows(conversation, "(" + FileUtility.getFileSize("5") + ")", 20000));
        assertEquals(AppDriver.texts(conversation), 1, AppDriver.texts(conversation).split("Minutes.txt", -1).length - 1);
        // its row shows the file's icon (a tappable size) beside its name
        View name = ChatScreens.find(conversation.getWindow().getDecorView(), "Minutes.txt");
        ImageView icon = rowOf(name).findViewById(R.id.left_file_preview);
        AppDriver.layOut(name.getRootView());
        assertTrue(icon.isShown() && icon.getDrawable() != null && icon.getHeight() >= 48 * conversation.getResources().getDisplayMetrics().density);
        int[] iconAt = new int[2], nameAt = new int[2];
        icon.getLocationOnScreen(iconAt);
        name.getLocationOnScreen(nameAt);
        assertTrue(iconAt[0] + icon.getWidth() <= nameAt[0]);
        // tapped while the download fails, the download's message is shown; tapped again, it downloads from its address and opens
        android.net.ConnectivityManager network = conversation.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo wifi = network.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI), mobile = network.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
        shadowOf(network).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
        shadowOf(network).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        AppDriver.tap(icon); // the network gone, the download fails and says so
        assertTrue(AppDriver.idleUntil(() -> conversation.getString(R.string.EXP_MALFORMED_URL).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 20000));
        shadowOf(network).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(network).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, mobile);
        // (with the bytes she sent)
        assertEquals("Notes", opens(conversation, rowOf(ChatScreens.find(conversation.getWindow().getDecorView(), "Minutes.txt")).findViewById(R.id.left_file_preview), "Minutes.txt"));
        // Carol's picture and PDF open too (the picture, the PDF's icon and its bubble)
        opens(conversation, conversation.findViewById(R.id.left_attachment_preview), "Floorplan.png");
        View budget = ChatScreens.find(conversation.getWindow().getDecorView(), "Budget-2027.pdf");
        opens(conversation, rowOf(budget).findViewById(R.id.left_file_preview), "Budget-2027.pdf");
        opens(conversation, rowOf(ChatScreens.find(conversation.getWindow().getDecorView(), "Budget-2027.pdf")).findViewById(R.id.left_inner_layout), "Budget-2027.pdf");

        AppDriver.tap(conversation, conversation.getString(R.string.file));
        FileChooserView chooser = AppDriver.follow(conversation, FileChooserView.class, 5000);
        assertTrue(ChatScreens.shows(chooser, "Agenda.txt", 5000));
        AppDriver.tap(AppDriver.rowOf((ListView) chooser.findViewById(R.id.file_list), "Agenda.txt"));
        AppDriver.tap(chooser.findViewById(R.id.action_btn));
        AttachmentPreviewActivity preview = AppDriver.follow(chooser, AttachmentPreviewActivity.class, 5000);
        AppDriver.tap(preview.findViewById(R.id.action_btn));
        shadowOf(chooser).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        shadowOf(conversation).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        String[] bobs = {""};
        assertTrue(bobs[0], AppDriver.idleUntil(() -> {
            try { bobs[0] = ChatScreens.serverHistory(server, "301"); } catch (Exception e) { return false; }
            return bobs[0].contains("Agenda.txt") && bobs[0].contains("\"attachments\"");
        }, 20000));
        String carols = historyAs(server, "carol@acme.test", "carol-pass-3", "301");
        assertTrue(carols, carols.contains("Agenda.txt") && carols.contains("\"attachments\""));

        // back, and the conversation again (read, so shown from what the app holds): it reads as the server holds it, each message once
        conversation.finish();
        ChatScreens.tapRow(list, "Carol Chen");
        MAComposeScreen again = AppDriver.follow(list, MAComposeScreen.class, 10000);
        assertTrue(AppDriver.texts(again), ChatScreens.shows(again, "Agenda.txt", 20000));
        ChatScreens.shows(again, "no such text", 1500); // 1.5 s for anything still loading to be shown
        String shown = AppDriver.texts(again);
        for (String message : new String[] {"Hi Carol, do you have the logo files?", "Yes, they are in Docs > Designs.", "Minutes.txt", "Agenda.txt"})
            assertEquals(shown, 1, shown.split(Pattern.quote(message), -1).length - 1);

        // a photo picked from the device's gallery (Gallery > the photo > Done) is sent
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Sketch.jpg");
        photo.getParentFile().mkdirs();
        try (OutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(80, 60, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        com.ms.engage.people.Screens.deviceGallery(photo);
        AppDriver.tap(again.findViewById(R.id.gallery_view_layout));
        com.ms.engage.ui.CustomGalleryActivity gallery = AppDriver.follow(again, com.ms.engage.ui.CustomGalleryActivity.class, 5000);
        AppDriver.layOut(gallery.getWindow().getDecorView());
        AppDriver.tap(((android.widget.GridView) gallery.findViewById(R.id.gallery_grid)).getChildAt(0));
        AppDriver.tap(gallery, gallery.getString(R.string.done));
        shadowOf(again).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertTrue(bobs[0], AppDriver.idleUntil(() -> {
            try { bobs[0] = ChatScreens.serverHistory(server, "301"); } catch (Exception e) { return false; }
            return bobs[0].contains("\"fileName\":\"Sketch.jpg\"");
        }, 20000));
        assertTrue(AppDriver.idleUntil(() -> AppDriver.tick(again).findViewById(R.id.right_attachment_preview) != null
                && again.findViewById(R.id.right_attachment_preview).isShown()
                && !again.findViewById(R.id.right_image_file_cancel_btn).isShown(), 10000)); // shown as a picture, sent
        opens(again, again.findViewById(R.id.right_attachment_preview), "Sketch.jpg"); // tapped at once, it opens
        // the chat in front again once the gallery is closed: the user's own file opens too
        com.ms.engage.social.Social.backTo(again);
        assertEquals("Items", opens(again, again.findViewById(R.id.right_file_preview), "Agenda.txt")); // with the bytes sent
    }

    /** Taps the file's view as a user would; the file is opened (a viewer started for it, under its name): its content. */
    private static String opens(android.app.Activity screen, View file, String name) throws Exception {
        while (shadowOf(screen).getNextStartedActivity() != null) ; // only what the tap starts
        AppDriver.tap(file);
        android.content.Intent[] opened = new android.content.Intent[1];
        assertTrue(name + " not opened", AppDriver.idleUntil(() -> (opened[0] = shadowOf(screen).peekNextStartedActivity()) != null, 20000));
        assertEquals(android.content.Intent.ACTION_VIEW, opened[0].getAction());
        String saved = opened[0].getData().getLastPathSegment(); // kept under its name (a number added when the name is taken)
        assertTrue(saved, saved.startsWith(name.substring(0, name.lastIndexOf('.'))) && saved.endsWith(name.substring(name.lastIndexOf('.'))));
        try (InputStream in = screen.getContentResolver().openInputStream(opened[0].getData())) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** Carol sends the file in her chat with Bob (301). */
    private static void sendFile(StubServer server, String name, byte[] content) throws Exception {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        body.write(("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes());
        body.write(content);
        body.write("\r\n--B--\r\n".getBytes());
        ChatScreens.sendAs(server, "carol@acme.test", "carol-pass-3", server.apiBase().replace("/api/", "/fu?attachment_type=IM&conversation_id=301"),
                "multipart/form-data; boundary=B", body.toByteArray());
    }

    /** The conversation's row holding the view. */
    private static View rowOf(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** The conversation's history as the other member's own session reads it. */
    private static String historyAs(StubServer server, String email, String password, String conversationId) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(server.apiBase() + "login.json").openConnection();
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write(("username=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        String answer;
        try (InputStream in = login.getInputStream()) { answer = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        Matcher session = Pattern.compile("\"session_id\"\\s*:\\s*\"([^\"]+)\"").matcher(answer);
        assertTrue(answer, session.find());
        try (InputStream in = new URL(server.apiBase() + "chats/get_history.json?conversation_id=" + conversationId
                + "&created_at=0&limit=-100&_felix_session_id=" + session.group(1)).openConnection().getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
