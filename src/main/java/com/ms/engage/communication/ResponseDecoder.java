/*
 * Turns one XML response stream into a single HashMap whose values are parsed lists, attribute
 * maps and domain objects such as feeds, colleagues, projects and documents. decode reads the
 * stream once with an Android pull parser. Start tags open fresh lists or attribute maps held in
 * local variables, and the matching end tags either pass them to the private builders or store
 * them in the result under keys such as FEED_LIST, COLLEAGUE_LIST, CONVERSATION_LIST, DOCS_LIST,
 * TASK_LIST and APPS_LIST. All state is shared through those locals (currentList, itemMap,
 * feedMap, documentMap and the in-element flags), so child elements must arrive after the start
 * tag of their container. The colleague and document builders also read and update
 * MAColleaguesCache and DocsCache.
 */
package com.ms.engage.communication;

import app.text.CommonHelpers;

import android.util.Log;
import android.util.Xml;

import com.ms.engage.Cache.Address;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AppMessage;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EmailAddress;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Fax;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Phone;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MUser;
import ms.imfusion.protocol.MXmlPullDecoder;

import org.xmlpull.v1.XmlPullParser;

/**
 * Subclass of MXmlPullDecoder that overrides decode(InputStream, int); the int request type is
 * passed on to addFeed and createColleague and changes which objects they build.
 */
public class ResponseDecoder extends MXmlPullDecoder {


    /**
     * Keys each attribute as tag name, underscore, attribute name, so several child elements can
     * share one map; an element TA1 with attribute "x" stores its value under "TA1_x". A repeated
     * tag with the same attribute name replaces the earlier value.
     */
    private void addPrefixedAttributes(String tagName, HashMap map, XmlPullParser parser) {
        int attributeCount = parser.getAttributeCount();

        for (int index = 0; index < attributeCount; ++index) {
            String prefix = CommonHelpers.newBuilderFromString(tagName).append("_").append(parser.getAttributeName(index)).toString();
            map.put(prefix, parser.getAttributeValue(index));
        }

    }

    // Every attribute value is stored under the tag name, so the last attribute wins.
    private void addAttributesUnderKey(String tagName, XmlPullParser parser, HashMap map) {
        // For an element CTA with attributes a="1" and b="2", the map ends up holding CTA -> "2".
        int attributeCount = parser.getAttributeCount();

        for (int index = 0; index < attributeCount; ++index) {
            map.put(tagName, parser.getAttributeValue(index));
        }

    }

    /**
     * Builds one document entry from a DOC attribute map and appends it to the list. IF equal to
     * "Y" gives an MFolder; an IN id gives an MFile, reusing and merging the cached one when
     * present; otherwise only a version entry with VN and AG whose AG names a cached document is
     * added, as its raw map. Every other map is dropped without an entry.
     */
    private void addDocument(HashMap map, ArrayList list) {
        Object document;
        // The folder test is case-sensitive, so an IF of "y" or "N" falls through to the IN test.
        if (map.containsKey("IF") && map.get("IF").equals("Y")) {
            document = new MFolder(map);
        } else if (map.containsKey("IN")) {
            String fileId = (String) map.get("IN");
            // getInstance() is called before each read of the static masterDocsList and its return
            // value is discarded.
            DocsCache.getInstance();
            if (DocsCache.masterDocsList.get(fileId) != null) {
                DocsCache.getInstance();
                // A cached MFile is updated in place through merge and that same cached instance
                // goes into the list; the early return keeps it from being added a second time
                // below.
                if (DocsCache.masterDocsList.get(fileId) instanceof MFile) {
                    DocsCache.getInstance();
                    ((MFile) DocsCache.masterDocsList.get(fileId)).merge(map);
                    DocsCache.getInstance();
                    document = (MFile) DocsCache.masterDocsList.get(fileId);
                    list.add(document);
                    return;
                }
            }

            // An uncached file is built from the map, then its comments and followers are handed
            // to DocsCache together with the map, which decode fills with COMMENT_LIST and
            // FOLLOWERS_LIST from nested CJ and FOL elements.
            MFile file = new MFile(map);
            document = file;
            DocsCache.getInstance().addComments(file.comments, map);
            DocsCache.getInstance().addFollowers(file.followers, map);
            if (list == null) {
                list = new ArrayList();
            }
        } else {
            // A version entry must have no IF, must have VN and must have a non-null AG.
            if (map.containsKey("IF") || !map.containsKey("VN") || map.get("AG") == null) {
                return;
            }

            // A version entry of a cached file is added as its raw attribute map.
            if (DocsCache.masterDocsList.get(map.get("AG")) != null) {
                MFile cachedFile = (MFile) DocsCache.masterDocsList.get(map.get("AG"));
                document = map;
                list.add(document);
                return;
            }

            // An AG that names no cached document leaves the list unchanged.
            return;
        }

        // Only the folder branch and the new-file branch reach this add.
        list.add(document);
    }

    /**
     * For type 51 only presence is updated, on the cached colleague and on Engage.myUser, and
     * nothing is added to the list. For every other type a full EngageUser is built from the NU
     * attribute map plus the phone, fax, address and email lists that decode attaches at the FI,
     * XI, AS and EM end tags; it is merged into any cached colleague and then appended. An
     * exception anywhere is printed and that colleague is skipped.
     */
    private void createColleague(HashMap map, ArrayList list, int type) {
        try {
            String name = "";
            if (map.get("ME") != null)
                name = ((String) map.get("ME")).trim();
            String userId = (String) map.get("FD");
            String imageUrl = (String) map.get("UU");
            if (imageUrl != null && imageUrl.trim().length() != 0)
                imageUrl = Utility.convertToHDImage(imageUrl);
            // Without ZV the presence is "2" with the string "Offline".
            String presence = "2";
            String presenceString = "Offline";
            if (map.containsKey("ZV")) {
                presence = "" + map.get("ZV");
            }

            long activeAt = 0L;
            if (map.containsKey("active_at")) {
                // A non-numeric active_at throws NumberFormatException, which the outer catch
                // turns into a skipped colleague.
                activeAt = Long.parseLong(map.get("active_at") + "");
            }

            // A ZT value wins unless it is null or the text "null" in any case; otherwise the
            // string comes from the numeric presence, and text that does not parse is looked up as
            // 1.
            if (map.containsKey("ZT") && map.get("ZT") != null && !("" + map.get("ZT")).equalsIgnoreCase("null")) {
                presenceString = "" + map.get("ZT");
            } else if (presence != null) {
                int presenceValue;
                try {
                    presenceValue = Integer.parseInt(presence);
                } catch (NumberFormatException e) {
                    presenceValue = 1;
                }

                presenceString = Utility.getPresenceStringFromValue(presenceValue);
            }

            // Presence-only update for type 51; a colleague missing from MAColleaguesCache gets no
            // update here.
            if (type == 51) {
                MAColleaguesCache.getInstance();
                MUser colleague = MAColleaguesCache.getColleague(userId);
                if (colleague != null) {
                    colleague.setPresence(Byte.parseByte(presence));
                    colleague.setPresenceString(presenceString);
                    colleague.setActiveAt(activeAt);
                }

                // For the id equal to Engage.felixId (ignoring case) the string is recomputed from
                // the stored byte with getMyPresenceStringFromValue, replacing the one set just
                // above.
                if (colleague != null && Engage.felixId.equalsIgnoreCase(userId)) {
                    colleague.setPresence(Byte.parseByte(presence));
                    colleague.setPresenceString(Utility.getMyPresenceStringFromValue(colleague.presence));
                }

                if (Engage.myUser != null && ((MModel) Engage.myUser).id.equalsIgnoreCase(userId)) {
                    Log.d("ResponseDecoder", "createColleague() " + presenceString + " -- " + presence);
                    // When the current user is not cached, the parsed presence values are used.
                    Engage.myUser.presence = colleague != null ? colleague.presence : Byte.parseByte(presence);
                    Engage.myUser.presenceStr = colleague != null ? colleague.presenceStr : presenceString;
                    // A UT of "S" in any case sets Engage.isAdmin; other UT values leave the flag
                    // as it was.
                    if (map.containsKey("UT")) {
                        Engage.myUser.userType = (String) map.get("UT");
                        if (Engage.myUser.userType.equalsIgnoreCase("S")) {
                            Engage.isAdmin = true;
                        }
                    }
                }
            } else {
                // Full-profile path: each optional text attribute defaults to an empty string and
                // each contact list defaults to null.
                String platform = "";
                if (map.containsKey("PF")) {
                    platform = (String) map.get("PF");
                }

                String aka = "";
                if (map.containsKey("NM")) {
                    aka = (String) map.get("NM");
                }

                String followerCount = "";
                String followingCount = "";
                if (map.containsKey("FH")) {
                    followerCount = (String) map.get("FH");
                }

                if (map.containsKey("FK")) {
                    followingCount = (String) map.get("FK");
                }

                ArrayList phoneList = null;
                if (map.containsKey("PHONE_LIST"))
                    phoneList = (ArrayList) map.get("PHONE_LIST");
                ArrayList faxList = null;
                if (map.containsKey("FAX_LIST"))
                    faxList = (ArrayList) map.get("FAX_LIST");
                ArrayList addressList = null;
                if (map.containsKey("ADDRESS_LIST"))
                    addressList = (ArrayList) map.get("ADDRESS_LIST");
                ArrayList emailList = null;
                if (map.containsKey("EM"))
                    emailList = (ArrayList) map.get("EM");
                String contactId = "";
                if (map.containsKey("ND"))
                    contactId = (String) map.get("ND");
                String emailId = "";
                if (map.containsKey("EI"))
                    emailId = (String) map.get("EI");
                String aboutMe = "";
                if (map.containsKey("BM"))
                    aboutMe = Utility.decodeTags((String) map.get("BM"));
                String title = "";
                // A title made only of spaces is kept as an empty string.
                if (map.containsKey("JT") && ((String) map.get("JT")).trim().length() > 0)
                    title = (String) map.get("JT");
                if (platform != null) {
                    platform = Utility.getActivePlatform(platform);
                }
                EngageUser user = new EngageUser(userId, Utility.decodeTags(name));
                if (phoneList != null) {
                    // Each phone entry is the attribute map of an FO element, with FN as the
                    // number and YE as its type; fax entries come from XO maps with XN and YX.
                    for (int index = 0; index < phoneList.size(); ++index) {
                        String phoneValue = (String) ((HashMap) phoneList.get(index)).get("FN");
                        String phoneType = (String) ((HashMap) phoneList.get(index)).get("YE");
                        Phone phone = new Phone(phoneValue, phoneType);
                        user.phone.add(phone);
                    }
                }

                String entryValue;
                if (faxList != null) {
                    for (int index = 0; index < faxList.size(); ++index) {
                        entryValue = (String) ((HashMap) faxList.get(index)).get("XN");
                        String faxType = (String) ((HashMap) faxList.get(index)).get("YX");
                        Fax fax = new Fax(entryValue, faxType);
                        user.fax.add(fax);
                    }
                }

                if (addressList != null) {
                    for (int index = 0; index < addressList.size(); ++index) {
                        // Address entries come from DD maps: OS passes through decodeUnicode and
                        // DP is the type.
                        entryValue = Utility.decodeUnicode((String) ((HashMap) addressList.get(index)).get("OS"));
                        String addressType = (String) ((HashMap) addressList.get(index)).get("DP");
                        Address address = new Address(entryValue, addressType);
                        user.address.add(address);
                    }
                }

                user.imageUrl = imageUrl;
                if (map.containsKey("FW")) {
                    user.followingMe = (String) map.get("FW");
                }

                if (map.containsKey("IC")) {
                    user.IAmFollowing = (String) map.get("IC");
                }

                if (map.containsKey("UT")) {
                    user.userType = (String) map.get("UT");
                }

                if (map.containsKey("UM")) {
                    // The mention name gets "@" before decodeUnicode, so a UM of "abc" becomes
                    // "@abc"; a blank UM leaves userMentionName unset.
                    String mentionName = (String) map.get("UM");
                    if (mentionName != null && mentionName.trim().length() != 0) {
                        user.userMentionName = Utility.decodeUnicode("@" + mentionName);
                    }
                }

                user.platform = platform;
                // Counts are stored as display text: FH "5" gives "5 Followers, ", and a missing
                // FH gives " Followers, ".
                user.followerCount = followerCount + " Followers, ";
                user.followingCount = followingCount + " Following ";
                user.aka = aka;
                if (map.containsKey("OI")) {
                    String conversationId = (String) map.get("OI");
                    // OI is kept only when it is non-empty and not the text "null" in any case.
                    if (conversationId != null && conversationId.length() != 0 && !conversationId.equalsIgnoreCase("null")) {
                        user.conversationId = (String) map.get("OI");
                    }
                }

                user.contactId = contactId;
                user.emailId = emailId;
                if (emailList != null) {
                    for (int index = 0; index < emailList.size(); ++index) {
                        // Email entries come from EE maps: ML passes through decodeUnicode and DP
                        // is the type.
                        String address = Utility.decodeUnicode((String) ((HashMap) emailList.get(index)).get("ML"));
                        entryValue = (String) ((HashMap) emailList.get(index)).get("DP");
                        EmailAddress emailAddress = new EmailAddress(address, entryValue);
                        user.email.add(emailAddress);
                    }
                }

                user.aboutMe = aboutMe;
                user.title = title;
                user.isDetailsAvailable = true;
                // A blank presence skips setPresence; text that is not a byte value throws and the
                // colleague is skipped.
                if (presence.trim().length() > 0) {
                    user.setPresence(Byte.parseByte(presence));
                }

                user.setPresenceString(presenceString);
                // Same override as the type 51 path: the signed-in user's string comes from
                // getMyPresenceStringFromValue.
                if (Engage.felixId.equalsIgnoreCase(userId)) {
                    user.setPresenceString(Utility.getMyPresenceStringFromValue(user.presence));
                }

                // hasDefaultPhoto is set only when an image URL is present.
                if (user.imageUrl != null && user.imageUrl.length() > 0) {
                    user.hasDefaultPhoto = Utility.isDefaultPhoto(user.imageUrl);
                }

                // The cached colleague absorbs the new values through merge, but the list receives
                // the newly built user object, not the cached one.
                MAColleaguesCache.getInstance();
                EngageUser colleague = MAColleaguesCache.getColleague(user.id);
                if (colleague != null) {
                    colleague.merge(user);
                }

                list.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies each attribute name and value unchanged; a name already in the map is overwritten.
     * decode also calls it with the result map itself for elements it has no case for.
     */
    private void copyAttributes(XmlPullParser parser, HashMap map) {
        int attributeCount = parser.getAttributeCount();

        for (int index = 0; index < attributeCount; ++index) {
            map.put(parser.getAttributeName(index), parser.getAttributeValue(index));
        }

    }

    /**
     * Builds a Project from a CV attribute map. The photo URL is converted to HD when non-blank,
     * and has_default_photo is read as the text "true" in any case. A non-empty URL then replaces
     * that flag with isDefaultPhoto, so has_default_photo "true" plus a URL gives whatever
     * isDefaultPhoto returns.
     */
    private void addProject(HashMap map, ArrayList list) {
        MConversation project = new Project(map);
        String imageUrl = (String) map.get("UU");
        if (imageUrl != null && imageUrl.trim().length() != 0) {
            imageUrl = Utility.convertToHDImage(imageUrl);
        }

        project.profileImageUrl = imageUrl;
        if (map.containsKey("has_default_photo"))
            project.hasDefaultPhoto = CommonHelpers.newBuilderFromString("").append(map.get("has_default_photo")).toString()
                    .equalsIgnoreCase("true");

        if (project.profileImageUrl != null && project.profileImageUrl.length() > 0) {
            project.hasDefaultPhoto = Utility.isDefaultPhoto(project.profileImageUrl);
        }

        list.add(project);
    }

    /**
     * Chooses the feed class from the request type and the presence of TU, the tagged-user list.
     * The feeds answers read by HttpResponseHandler build their feeds here too.
     */
    static void addFeed(HashMap map, ArrayList list, int type) {
        // The map returned by processFeedTitle replaces the argument, so the MX rewrite below and
        // the feed constructor use that map.
        map = Utility.processFeedTitle(map);
        Feed feed;
        // Types 43 and 38 give a DirectMessage with TU and otherwise a Feed with the type "Z" text
        // rewrite; types 41 and 49 always give a DirectMessage; any other type gives an AppMessage
        // with TU and a Feed without it.
        if (type != 43 && type != 38) {
            if (type != 41 && type != 49) {
                if (map.containsKey("TU")) {
                    feed = new AppMessage(map);
                } else {
                    feed = new Feed(map);
                }
            } else {
                feed = new DirectMessage(map);
            }
        } else if (map.containsKey("TU")) {
            feed = new DirectMessage(map);
        } else {
            // Any exception in the rewrite is ignored, and the Feed is still built with MX as it
            // was before the failing step.
            try {
                String messageText = (String) map.get("MX");
                String textType = (String) map.get("TE");
                // Only text type "Z" is rewritten: two newlines are appended, tags decoded,
                // newlines escaped to "&lt;br&gt;", then unicode decoded.
                if (textType != null && textType.trim().length() != 0 && textType.equalsIgnoreCase("Z")) {
                    messageText = Utility.decodeTags(messageText + "\n\n");
                    if (messageText.contains("\n")) {
                        messageText = messageText.replaceAll("\n", "&lt;br&gt;");
                    }

                    messageText = Utility.decodeUnicode(messageText);
                    map.put("MX", messageText);
                }
            } catch (Exception e) {
            }

            feed = new Feed(map);
        }

        list.add(feed);
    }

    /**
     * Returns the result map built while parsing. Lists are stored by reference, so entries added
     * after a put still show in the result. The type is used only by addFeed and createColleague.
     */
    @Override
    public HashMap decode(InputStream stream, int type) {
        ArrayList feedList = null;
        ArrayList attachmentList = null;
        ArrayList attachmentReferenceList = null;
        ArrayList propertyList = null;
        ArrayList conversationList = null;
        HashMap result = null;
        HashMap feedMap = null;
        HashMap itemMap = null;
        HashMap conversationMap = null;
        HashMap documentMap = null;
        // The result and the attachment, property and conversation lists start non-null, so an end
        // tag such as FU, DSR or AB seen without its start tag still stores an empty list.
        // currentList, feedMap, itemMap and the other lists stay null until their start tags set
        // them.
        feedList = new ArrayList();
        attachmentList = new ArrayList();
        attachmentReferenceList = new ArrayList();
        propertyList = new ArrayList();
        conversationList = new ArrayList();
        result = new HashMap();
        ArrayList taggedUserList = new ArrayList();
        ArrayList currentList = null;
        ArrayList followersList = null;
        ArrayList docsList = null;
        ArrayList entryList = null;
        ArrayList phoneList = null;
        ArrayList faxList = null;
        ArrayList emailList = null;
        ArrayList addressList = null;
        // These flags decide where the text of an FD element goes.
        boolean inFollowers = false;
        boolean inComment = false;
        boolean inTaggedUsers = false;
        // Text content is read only through nextText at MX and FD start tags; the loop handles no
        // text events itself.
        XmlPullParser parser = Xml.newPullParser();

        try {
            // A null encoding lets the pull parser work out the encoding from the stream itself.
            parser.setInput(stream, null);
            int eventType = parser.getEventType();

            // The current event is handled first and next() is called at the bottom, so the first
            // START_TAG is not skipped; END_DOCUMENT ends the loop.
            do {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (eventType) {
                    case XmlPullParser.END_TAG: {
                        // End-tag names are compared ignoring case and the first matching branch
                        // wins.
                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("CW")) {
                            inComment = false;
                        } else if (tagName.equalsIgnoreCase("FU")) {
                            // A second FU block starts a new list, and its end replaces FEED_LIST
                            // with that list.
                            result.put("FEED_LIST", feedList);
                        } else if (tagName.equalsIgnoreCase("CJ")) {
                            // feedMap stays set after an FJ closes, so once any feed has been
                            // seen, a closing CJ attaches its list to that feed rather than to
                            // documentMap.
                            if (feedMap != null) {
                                feedMap.put("COMMENT_LIST", currentList);
                                feedMap.put("COMMENT_SIZE", currentList.size());
                            } else if (documentMap != null) {
                                documentMap.put("COMMENT_LIST", currentList);
                                documentMap.put("COMMENT_SIZE", currentList.size());
                            }
                        } else if (tagName.equalsIgnoreCase("LT")) {
                            feedMap.put("LIKE_LIST", currentList);
                            feedMap.put("LIKE_SIZE", currentList.size());
                        } else if (tagName.equalsIgnoreCase("FJ")) {
                            // count is how many of LIKE_SIZE and COMMENT_SIZE are present, from 0
                            // to 2, stored as text under "0"; a feed with a CJ block and no LT
                            // block gets "1".
                            int count = 0;
                            if (feedMap.containsKey("LIKE_SIZE")) {
                                ++count;
                            }

                            if (feedMap.containsKey("COMMENT_SIZE")) {
                                ++count;
                            }

                            feedMap.put("0", "" + count);
                            this.addFeed(feedMap, feedList, type);
                        } else if (tagName.equalsIgnoreCase("NS")) {
                            // COLLEAGUE_LIST holds the users that NU end tags added to the list
                            // opened by NS.
                            result.put("COLLEAGUE_LIST", currentList);
                        } else if (!tagName.equalsIgnoreCase("OL") && !tagName.equalsIgnoreCase("CV")) {
                            if (tagName.equalsIgnoreCase("AB")) {
                                // Inside a CW the attachment lists belong to that comment's
                                // itemMap; outside it they go on the feed.
                                if (inComment) {
                                    itemMap.put("ATTACHMENT_LIST", attachmentList);
                                } else {
                                    feedMap.put("ATTACHMENT_LIST", attachmentList);
                                }
                            } else if (tagName.equalsIgnoreCase("ARL")) {
                                if (inComment) {
                                    itemMap.put("ATTACHMENT_REFERENCE_LIST", attachmentReferenceList);
                                } else {
                                    feedMap.put("ATTACHMENT_REFERENCE_LIST", attachmentReferenceList);
                                }
                            } else if (tagName.equalsIgnoreCase("NU")) {
                                // itemMap must be the NU attribute map, with any contact lists
                                // already attached, and currentList the NS list.
                                this.createColleague(itemMap, currentList, type);
                            } else if (tagName.equalsIgnoreCase("ML")) {
                                // The same message list goes into the result and into the current
                                // conversation map; when ML closes inside a CV, addProject at the
                                // CV end sees it.
                                result.put("CHAT_MESSAGE_LIST", currentList);
                                conversationMap.put("CHAT_MESSAGE_LIST", currentList);
                            } else if (tagName.equalsIgnoreCase("DSR")) {
                                result.put("CONVERSATION_LIST", conversationList);
                            } else if (tagName.equalsIgnoreCase("FI")) {
                                // The contact-list end tags attach their lists to itemMap, which
                                // has to be the open NU map so createColleague finds them under
                                // PHONE_LIST, EM, FAX_LIST and ADDRESS_LIST.
                                itemMap.put("PHONE_LIST", phoneList);
                            } else if (tagName.equalsIgnoreCase("EM")) {
                                itemMap.put("EM", emailList);
                            } else if (tagName.equalsIgnoreCase("XI")) {
                                itemMap.put("FAX_LIST", faxList);
                            } else if (tagName.equalsIgnoreCase("AS")) {
                                itemMap.put("ADDRESS_LIST", addressList);
                            } else if (tagName.equalsIgnoreCase("OF")) {
                                // OF stores its whole attribute map, not a list.
                                result.put("OF", itemMap);
                            } else if (tagName.equalsIgnoreCase("TJ")) {
                                result.put("TASK_LIST", currentList);
                            } else if (tagName.equalsIgnoreCase("MSA")) {
                                result.put("APPS_LIST", currentList);
                            } else if (!tagName.equalsIgnoreCase("DLI") && !tagName.equalsIgnoreCase("DGD")) {
                                if (tagName.equalsIgnoreCase("TAC")) {
                                    // The TAC map was created empty and filled by its TA1, MIL and
                                    // CTA-style children.
                                    result.put("task_bucket_info", itemMap);
                                } else if (tagName.equalsIgnoreCase("TU")) {
                                    // Tagged-user ids from FD children are stored on the current
                                    // feed, and FD text goes back to its default target.
                                    feedMap.put("TU", taggedUserList);
                                    inTaggedUsers = false;
                                } else if (tagName.equalsIgnoreCase("DOC")) {
                                    // The document map is passed with the docsList opened by DLI
                                    // or DGD.
                                    this.addDocument(documentMap, docsList);
                                } else if (tagName.equalsIgnoreCase("FOL")) {
                                    // Ends follower mode so later FD text no longer goes to
                                    // followersList.
                                    documentMap.put("FOLLOWERS_LIST", followersList);
                                    inFollowers = false;
                                }
                            } else {
                                // Reached for a DLI or DGD end.
                                result.put("DOCS_LIST", docsList);
                            }
                        } else {
                            // Three CV elements inside one OL: the first CV end stores the list at
                            // size 1; later ones skip the put, but the stored list is the same
                            // object and still gains all three projects.
                            if (tagName.equalsIgnoreCase("CV")) {
                                this.addProject(conversationMap, conversationList);
                            }

                            // A closing CV stores the list only while it holds a single conversation.
                            if (!tagName.equalsIgnoreCase("CV") || conversationList.size() == 1) {
                                result.put("CONVERSATION_LIST", conversationList);
                            }
                        }
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String tagName = parser.getName();
                        // A new FU starts a fresh feed list.
                        if (tagName.equalsIgnoreCase("FU")) {
                            feedList = new ArrayList();
                        } else if (tagName.equalsIgnoreCase("FJ")) {
                            // A feed map starts from the FJ attributes; MX is decoded only when ME
                            // is also present, while TG is decoded whenever it exists.
                            feedMap = new HashMap();
                            this.copyAttributes(parser, feedMap);
                            if (feedMap.containsKey("ME") && feedMap.containsKey("MX")) {
                                String message = (String) feedMap.get("MX");
                                message = Utility.decodeTags(message);
                                feedMap.put("MX", message);
                            }

                            if (feedMap.containsKey("TG")) {
                                String tags = (String) feedMap.get("TG");
                                tags = Utility.decodeTags(tags);
                                feedMap.put("TG", tags);
                            }

                            // For HT "GRP" or "LST" (any case) with a non-blank ON, ON is copied
                            // to ONT.
                            if (("GRP".equalsIgnoreCase((String) feedMap.get("HT")) || "LST".equalsIgnoreCase((String) feedMap.get("HT"))) && feedMap.get("ON") != null && ((String) feedMap.get("ON")).trim().length() > 0) {
                                feedMap.put("ONT", feedMap.get("ON"));
                            }
                        } else if (tagName.equalsIgnoreCase("MX")) {
                            // nextText leaves the parser on the MX end tag, which the next() at
                            // the loop bottom passes over, so that end tag never reaches the
                            // END_TAG case; the text then replaces any MX attribute.
                            String message = parser.nextText();
                            // Newlines become the escaped text "&lt;br&gt;"; a message "a\nb" is
                            // stored as "a&lt;br&gt;b".
                            if (message.contains("\n")) {
                                message = message.replaceAll("\n", "&lt;br&gt;");
                            }

                            if (!inComment) {
                                feedMap.put(tagName, message);
                            } else {
                                itemMap.put(tagName, message);
                            }
                        } else if (tagName.equalsIgnoreCase("CJ")) {
                            currentList = new ArrayList();
                        } else if (tagName.equalsIgnoreCase("CW")) {
                            // Each comment map is inserted at index 0, so comments A, B, C end up
                            // as [C, B, A]; CMX holds the formatted MX attribute when both ME and
                            // MX exist.
                            itemMap = new HashMap();
                            this.copyAttributes(parser, itemMap);
                            if (itemMap.containsKey("ME") && itemMap.containsKey("MX")) {
                                String formatted = (String) itemMap.get("MX");
                                formatted = UiUtility.formatMessage(formatted, "");
                                itemMap.put("CMX", formatted);
                            }

                            currentList.add(0, itemMap);
                            // Stays true until the CW end, sending MX text and attachment lists to
                            // this comment.
                            inComment = true;
                        } else if (tagName.equalsIgnoreCase("LT")) {
                            currentList = new ArrayList();
                        } else {
                            String text;
                            // FD text goes to followersList inside FOL, then to taggedUserList
                            // inside TU, and otherwise to currentList, such as the list a LT
                            // opened.
                            if (tagName.equalsIgnoreCase("FD")) {
                                if (inFollowers) {
                                    followersList.add(parser.nextText());
                                } else if (inTaggedUsers) {
                                    text = parser.nextText();
                                    taggedUserList.add(text);
                                } else {
                                    currentList.add(parser.nextText());
                                }
                            } else if (tagName.equalsIgnoreCase("NS")) {
                                currentList = new ArrayList();
                            } else if (tagName.equalsIgnoreCase("NU")) {
                                itemMap = new HashMap();
                                this.copyAttributes(parser, itemMap);
                            } else if (tagName.equalsIgnoreCase("FI")) {
                                // Phone, fax, address and email blocks follow one pattern: the
                                // container start makes a new list and each child element appends
                                // its own attribute map.
                                phoneList = new ArrayList();
                            } else if (tagName.equalsIgnoreCase("FO")) {
                                HashMap attributes = new HashMap();
                                this.copyAttributes(parser, attributes);
                                phoneList.add(attributes);
                            } else if (tagName.equalsIgnoreCase("XI")) {
                                faxList = new ArrayList();
                            } else if (tagName.equalsIgnoreCase("XO")) {
                                HashMap attributes = new HashMap();
                                this.copyAttributes(parser, attributes);
                                faxList.add(attributes);
                            } else if (tagName.equalsIgnoreCase("AS")) {
                                addressList = new ArrayList();
                            } else if (tagName.equalsIgnoreCase("DD")) {
                                HashMap attributes = new HashMap();
                                this.copyAttributes(parser, attributes);
                                addressList.add(attributes);
                            } else if (tagName.equalsIgnoreCase("EM")) {
                                emailList = new ArrayList();
                            } else if (tagName.equalsIgnoreCase("EE")) {
                                HashMap attributes = new HashMap();
                                this.copyAttributes(parser, attributes);
                                emailList.add(attributes);
                            } else if (tagName.equalsIgnoreCase("OL")) {
                                conversationList = new ArrayList();
                            } else if (tagName.equalsIgnoreCase("CV")) {
                                // Each CV starts a fresh conversation map from its attributes; ML
                                // children can add to it before the CV end builds the project.
                                conversationMap = new HashMap();
                                this.copyAttributes(parser, conversationMap);
                            } else if (tagName.equalsIgnoreCase("OL")) {
                                conversationList = new ArrayList();
                            } else if (tagName.equalsIgnoreCase("CV")) {
                                conversationMap = new HashMap();
                                this.copyAttributes(parser, conversationMap);
                            } else if (tagName.equalsIgnoreCase("AB")) {
                                // Attachment and attachment-reference blocks use the same
                                // container-and-child pattern; lists persist until the next AB or
                                // ARL start replaces them.
                                attachmentList = new ArrayList();
                            } else if (tagName.equalsIgnoreCase("AE")) {
                                HashMap attributes = new HashMap();
                                this.copyAttributes(parser, attributes);
                                attachmentList.add(attributes);
                            } else if (tagName.equalsIgnoreCase("ARL")) {
                                attachmentReferenceList = new ArrayList();
                            } else if (tagName.equalsIgnoreCase("ARF")) {
                                HashMap attributes = new HashMap();
                                this.copyAttributes(parser, attributes);
                                attachmentReferenceList.add(attributes);
                            } else if (tagName.equalsIgnoreCase("PB")) {
                                // Only the PJ attribute of a PB element is kept, on the current
                                // feed.
                                HashMap attributes = new HashMap();
                                this.copyAttributes(parser, attributes);
                                if (attributes.containsKey("PJ")) {
                                    feedMap.put("PJ", (String) attributes.get("PJ"));
                                }
                            } else if (tagName.equalsIgnoreCase("PK")) {
                                propertyList = new ArrayList();
                            } else {
                                // Each PP map is appended to propertyList; OZ "1", "2" or "3"
                                // copies LA into label1, label2 or label3 after turning "&#39;"
                                // into "'" and "&#47;" into "/", so OZ "2" with LA "a&#47;b" gives
                                // label2 "a/b".
                                if (tagName.equalsIgnoreCase("PP")) {
                                    HashMap attributes = new HashMap();
                                    this.copyAttributes(parser, attributes);
                                    propertyList.add(attributes);
                                    if (attributes.containsKey("OZ")) {
                                        String labelIndex = (String) attributes.get("OZ");
                                        if (labelIndex != null && labelIndex.equals("1")) {
                                            feedMap.put("label1", ((String) attributes.get("LA")).replace("&#39;", "'").replace("&#47;", "/"));
                                        }

                                        if (labelIndex != null && labelIndex.equals("2")) {
                                            feedMap.put("label2", ((String) attributes.get("LA")).replace("&#39;", "'").replace("&#47;", "/"));
                                        }

                                        if (labelIndex != null && labelIndex.equals("3")) {
                                            feedMap.put("label3", ((String) attributes.get("LA")).replace("&#39;", "'").replace("&#47;", "/"));
                                        }
                                    }
                                } else if (tagName.equalsIgnoreCase("ML")) {
                                    currentList = new ArrayList();
                                } else if (tagName.equalsIgnoreCase("MG")) {
                                    // Chat messages, tasks (TA) and apps (APP) are appended to the
                                    // currentList opened by ML, TJ or MSA.
                                    itemMap = new HashMap();
                                    this.copyAttributes(parser, itemMap);
                                    currentList.add(itemMap);
                                } else if (tagName.equalsIgnoreCase("OF")) {
                                    itemMap = new HashMap();
                                    this.copyAttributes(parser, itemMap);
                                } else if (tagName.equalsIgnoreCase("TJ")) {
                                    currentList = new ArrayList();
                                } else if (tagName.equalsIgnoreCase("TA")) {
                                    itemMap = new HashMap();
                                    this.copyAttributes(parser, itemMap);
                                    currentList.add(itemMap);
                                } else if (tagName.equalsIgnoreCase("MSA")) {
                                    currentList = new ArrayList();
                                } else if (tagName.equalsIgnoreCase("APP")) {
                                    itemMap = new HashMap();
                                    this.copyAttributes(parser, itemMap);
                                    currentList.add(itemMap);
                                } else if (tagName.equalsIgnoreCase("BL")) {
                                    entryList = new ArrayList();
                                } else if (tagName.equalsIgnoreCase("MB")) {
                                    // An MB seen before any BL is ignored.
                                    if (entryList != null) {
                                        HashMap attributes = new HashMap();
                                        this.copyAttributes(parser, attributes);
                                        entryList.add(attributes);
                                    }
                                } else if (!tagName.equalsIgnoreCase("DLI") && !tagName.equalsIgnoreCase("DGD")) {
                                    if (tagName.equalsIgnoreCase("DOC")) {
                                        // Each DOC starts a fresh document map from its
                                        // attributes; CJ and FOL children add to it before DOC
                                        // closes.
                                        documentMap = new HashMap();
                                        this.copyAttributes(parser, documentMap);
                                    } else if (tagName.equalsIgnoreCase("FOL")) {
                                        followersList = new ArrayList();
                                        inFollowers = true;
                                    } else if (tagName.equalsIgnoreCase("DSR")) {
                                        conversationList = new ArrayList();
                                    } else if (tagName.equalsIgnoreCase("TAC")) {
                                        // The TAC map starts empty; the TAC attributes themselves
                                        // are not copied.
                                        itemMap = new HashMap();
                                    } else if (!tagName.equalsIgnoreCase("TA1") && !tagName.equalsIgnoreCase("MIL")) {
                                        // CTA, BTA, ITA, OTA and the TT-prefixed tags store their
                                        // attribute under their own tag name, while TA1 and MIL
                                        // use prefixed keys; both write into the current itemMap.
                                        if (!tagName.equalsIgnoreCase("CTA") && !tagName.equalsIgnoreCase("BTA") && !tagName.equalsIgnoreCase("ITA") && !tagName.equalsIgnoreCase("OTA") && !tagName.equalsIgnoreCase("TTF") && !tagName.equalsIgnoreCase("TTD") && !tagName.equalsIgnoreCase("TTO") && !tagName.equalsIgnoreCase("TTT") && !tagName.equalsIgnoreCase("TTC")) {
                                            if (tagName.equalsIgnoreCase("TU")) {
                                                taggedUserList = new ArrayList();
                                                inTaggedUsers = true;
                                            } else {
                                                // Any other element copies its attributes straight
                                                // into the result, so a response's root attributes
                                                // become top-level keys; a later put under the same
                                                // key replaces them, and the reverse also holds.
                                                this.copyAttributes(parser, result);
                                            }
                                        } else {
                                            this.addAttributesUnderKey(tagName, parser, itemMap);
                                        }
                                    } else {
                                        this.addPrefixedAttributes(tagName, itemMap, parser);
                                    }
                                } else {
                                    // DLI or DGD opens the list that DOC end tags fill.
                                    docsList = new ArrayList();
                                }
                            }
                        }
                    }
                }

                eventType = parser.next();
            } while (true);
        } catch (Throwable e) {
            // Any Throwable, including a NullPointerException or ClassCastException from an
            // element outside its expected container, stops parsing; everything stored so far
            // stays in the result.
            Log.e("ResponseDecoder", CommonHelpers.newBuilderFromString("Throwable:: ").append(e.getMessage()).toString(), e);
            e.printStackTrace();
        }
        // The result is logged and then returned, including after a parsing failure.
        CommonHelpers.logWithMap("finalTable:: ", result, "ResponseDecoder");
        return result;
    }
}
