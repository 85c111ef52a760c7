package com.ms.engage.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** What the app puts on the wire and reads off it: a request body is JSON the server can read; a push stanza is read to its end. */
@RunWith(RobolectricTestRunner.class)
public class WireFormatTest {
    @Test
    public void markUnreadBodyIsJsonNamingTheConversation() throws Exception {
        String body = ((JsonEncoder) JsonEncoder.getInstance()).encode(535, new String[]{"7", "301"}, null);
        String xml = new JSONObject(body).getJSONObject("ms_request").getString("xml");
        assertTrue(xml, xml.contains("conversation_id=\"301\""));
    }

    @Test
    public void aMessageWithoutATypeDoesNotEndThePushParse() {
        HashMap<?, ?> parsed = PushParser.parse(new ByteArrayInputStream(
                "<iq><message from=\"3\">hi</message><liked>Y</liked></iq>".getBytes(StandardCharsets.UTF_8)));
        assertEquals(5, parsed.get("pushType"));
    }
}
