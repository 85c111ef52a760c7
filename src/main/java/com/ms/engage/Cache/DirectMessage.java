/*
 * Models a direct-message conversation as a Feed subclass stored as a Room entity. It tracks
 * recipients in three lists: display names, IDs, and the EngageUser objects that MAColleaguesCache
 * could resolve. The constructors fill the name list from comma-separated text or from a server
 * map. setUserIDList and removeIdFromUserIDList edit the ID and user lists, then call
 * setDirectMessageHeaderName, which derives directMsgItemName and directMsgItemUser through
 * getToUserString. merge copies another DirectMessage's state over this one after the Feed fields
 * are merged.
 */
package com.ms.engage.Cache;

import app.text.CommonHelpers;

import androidx.room.Entity;
import androidx.room.TypeConverters;

import com.ms.engage.Engage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import ms.imfusion.model.MModel;

@Entity
public class DirectMessage extends Feed {
    public boolean isDraft;
    /**
     * Header text for the conversation, recomputed by setDirectMessageHeaderName whenever the ID
     * list changes through setUserIDList or removeIdFromUserIDList.
     */
    public String directMsgItemName = "";
    /**
     * Holds only recipients found in MAColleaguesCache, so it can be shorter than the name or ID
     * lists.
     */
    @TypeConverters(value = FeedTypeConverter.class)
    public ArrayList<EngageUser> toUsers = new ArrayList<>();
    @TypeConverters(value = FeedTypeConverter.class)
    public ArrayList<String> toUserNameList = new ArrayList<>(); //List of names
    @TypeConverters(value = FeedTypeConverter.class)
    public ArrayList<String> toUserIDList = new ArrayList<>(); // List of LUIDs

    @TypeConverters(value = FeedTypeConverter.class)
    public EngageUser directMsgItemUser;
    public String huddleSessionID = "";
    public boolean isMute;
    public boolean isArchived;
    public String dmSubject = "";

    public DirectMessage() {
    }

    public DirectMessage(String feedId, String feedType, String feedName, String senderId, String convId,
            String feedText, String ownerId, String ownerName, String senderImageUrl, String createdAt,
            String readFlag, String title, String attachmentId, String attachmentName, String attachmentType,
            String attachmentUrl, String updatedAt, boolean hasAttachment, String category, String subCategoryName,
            String mentions, String ackFlag, String extraData, String remainingCount, String toUsersList,
            int commentCount, String pinnedFlag) {
        super(feedId, feedType, feedName, senderId, convId, feedText, ownerId, ownerName, senderImageUrl, createdAt,
                readFlag, title, attachmentId, attachmentName, attachmentType, attachmentUrl, updatedAt,
                hasAttachment, category, subCategoryName, mentions, ackFlag, extraData, remainingCount,
                commentCount, pinnedFlag);
        // Comma separated names of the recipients
        if (toUsersList != null) {
            // StringTokenizer skips empty tokens and does not trim, so "a,,b" yields "a" and "b",
            // while "a, b" yields "a" and " b". Only names are recorded here; the ID and user
            // lists stay empty.
            StringTokenizer tokenizer = new StringTokenizer(toUsersList, ",");
            while (tokenizer.hasMoreTokens()) {
                String userName = tokenizer.nextToken();
                toUserNameList.add(userName);
            }
        }
    }

    public DirectMessage(HashMap feedDict){
        super(feedDict);
        if (title != null)
            dmSubject = title; // the answer's subject (FTG), the row's "Subject:" line

        // The comma-separated "to_users_list" takes priority over "TU". Each token is kept as a
        // name and also used as the cache lookup key, and tokens the cache does not know are left
        // out of toUsers.
        if(feedDict.containsKey("to_users_list")) {
            String toUser = (String) feedDict.get("to_users_list");

            StringTokenizer tokenizer = new StringTokenizer(toUser, ",");
            while (tokenizer.hasMoreTokens()) {

                String s = tokenizer.nextToken();
                toUserNameList.add(s);
                EngageUser _colleague = MAColleaguesCache.getInstance().getColleague(s);
                if (_colleague != null) {
                    toUsers.add(_colleague);
                }
            }
        }
        else if(feedDict.containsKey("TU"))
        {
            // This local list shadows the toUsers field, which is why the loop adds through
            // this.toUsers. toUserNameList becomes the very list held in the map, not a copy, so
            // later edits to one show in the other.
            ArrayList<String> toUsers  = (ArrayList<String>)feedDict.get("TU");
            toUserNameList = toUsers;

            for(int i=0;i<toUsers.size();i++)
            {
                EngageUser _user =  MAColleaguesCache.getInstance().getColleague(toUsers.get(i));
                if(_user!=null)
                    this.toUsers.add(_user);
            }
        }
        // An empty or missing "HK" or "SC" value leaves the session ID or subCategory unchanged.
        String hudhleKey = (String)feedDict.get("HK");
        if(hudhleKey!=null && hudhleKey.length()!=0)
            setHuddleSessionID(hudhleKey);


        String hudhleChatBot = (String)feedDict.get("SC");
        if(hudhleChatBot!=null && hudhleChatBot.length()!=0)
            subCategory = hudhleChatBot;
    }

    public void addUserNameToList(String name) {
        toUserNameList.add(name);
    }

    public void removeNameFromUserNameList(String name) {
        toUserNameList.remove(name);
    }



    /**
     * Appends to the existing ID and user lists without clearing them, so calling it twice with
     * the same IDs duplicates entries. A null argument changes nothing and skips the header
     * refresh.
     */
    public void setUserIDList(String nameList) {
        if (nameList != null) {
            StringTokenizer tokenizer = new StringTokenizer(nameList, ",");
            while (tokenizer.hasMoreTokens()) {
                String s = tokenizer.nextToken();
                toUserIDList.add(s);
                EngageUser _colleague = MAColleaguesCache.getInstance().getColleague(s);
                if (_colleague != null) {
                    toUsers.add(_colleague);
                }
            }
            setDirectMessageHeaderName();
        }
    }

    /**
     * Builds the recipient label, resolving only the first recipient's name. A null or "Unknown"
     * name is replaced by the cached colleague's name, and if that lookup fails the recipient is
     * counted as unknown. Entry i of the name list is paired with entry i of the ID list, so the
     * name list needs an entry wherever the ID list has one. An empty ID list or a null name list
     * gives Engage.myName.
     */
    public String getToUserString() {
        ArrayList<String> toUserNameList = this.toUserNameList;
        ArrayList<String> toUserIDList = this.toUserIDList;
        String s = " ";
        int unknownUserCount = 0;
        if (toUserNameList != null) {
            if (toUserIDList.size() > 0) {
                if (toUserIDList.size() <= 1) {
                    for (int i = 0; i < toUserIDList.size(); i++) {
                        String name = toUserNameList.get(i);
                        if (name == null || name.equalsIgnoreCase("Unknown")) {
                            EngageUser colleague = MAColleaguesCache.getInstance().getColleague(toUserIDList.get(i));
                            if (colleague == null) {
                                unknownUserCount++;
                                continue;
                            }
                            name = colleague.name;
                        }
                        s = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), s, name, ", ");
                    }
                    // Cuts s at its last comma, dropping the trailing ", " passed to the helper.
                    if (s.trim().length() > 0) {
                        int idx = s.lastIndexOf(",");
                        if (idx > -1) {
                            s = s.substring(0, idx);
                        }
                    }
                } else {
                    for (int i = 0; i < 1; i++) {
                        String name = toUserNameList.get(i);
                        if (name == null || name.equalsIgnoreCase("Unknown")) {
                            EngageUser colleague = MAColleaguesCache.getInstance().getColleague(toUserIDList.get(i));
                            if (colleague == null) {
                                unknownUserCount++;
                                continue;
                            }
                            name = colleague.name;
                        }
                        s = CommonHelpers.appendThreeBuilderStrings(new StringBuilder(), s, name, ", ");

                    }
                    if (s.trim().length() > 0) {
                        int idx = s.lastIndexOf(",");
                        if (idx > -1) {
                            s = s.substring(0, idx);
                        }
                    }
                }
            } else {
                s = Engage.myName;
            }
        } else {
            s = Engage.myName;
        }
        if (toUserIDList != null) {
            // With a single recipient, s changes here only when that recipient was unknown.
            if (unknownUserCount != 0 || toUserIDList.size() != 0) {
                if (toUserIDList.size() == 1) {
                    if (unknownUserCount == 1) {
                        s = s + ", " + "+" + (toUserIDList.size() - 1);
                    }
                } else if (toUserIDList.size() > 1) {
                    // Counts recipients, leaving out the sender when listed. For example, IDs [a,
                    // b, c] with fromUserId a give cnt 2 and "name, +2"; with remainingUserCount
                    // "3" the label becomes "name, +5". Here name is the inherited name field, and
                    // a cnt of 1 keeps the first-recipient label. A non-numeric remainingUserCount
                    // makes parseInt throw NumberFormatException.
                    int cnt = (toUserIDList.contains(fromUserId) ? toUserIDList.size() - 1 : toUserIDList.size());
                    if (cnt > 1) {
                        if (remainingUserCount != null && !remainingUserCount.isEmpty()) {
                            if (Integer.parseInt(remainingUserCount) > 0)
                                s = name + ", " + "+" + (Integer.parseInt(remainingUserCount) + cnt);
                            else
                                s = name + ", " + "+" + cnt;
                        } else
                            s = name + ", " + "+" + cnt;
                    }
                }
            } else {
                s = Engage.myName;
            }
        }
        return s;
    }

    /**
     * When the only recipient ID equals Engage.felixId, the header uses the inherited name and the
     * sender's cached user. Otherwise a single recipient gives the getToUserString label with that
     * recipient's cached user, and several recipients give the label with a null user.
     */
    public void setDirectMessageHeaderName() {
        EngageUser tmpUser = null;
        if (toUserIDList.size() == 1) {
            if(toUserIDList.get(0).equals(Engage.felixId)){
                directMsgItemName = name.trim();
                tmpUser = MAColleaguesCache.getInstance().getColleague(fromUserId);
            }
            else{
                directMsgItemName = getToUserString().trim();
                tmpUser = MAColleaguesCache.getInstance().getColleague(toUserIDList.get(0));
            }
        } else {
            directMsgItemName = getToUserString().trim();
        }
        directMsgItemUser = tmpUser;
    }


    /**
     * Each comma-separated ID removes only its first occurrence from the ID list; the name list is
     * left as it is. A null argument skips the header refresh.
     */
    public void removeIdFromUserIDList(String removeUserIdList) {
        if (removeUserIdList != null) {
            StringTokenizer tokenizer = new StringTokenizer(removeUserIdList, ",");
            while (tokenizer.hasMoreTokens()) {
                String s = tokenizer.nextToken();
                toUserIDList.remove(s);
                EngageUser _colleague = MAColleaguesCache.getInstance().getColleague(s);
                if (_colleague != null) {
                    toUsers.remove(_colleague);
                }
            }
            setDirectMessageHeaderName();
        }
    }

    @Override
    public boolean merge(MModel modal) {
        super.merge(modal);
        if (modal instanceof DirectMessage) {
            DirectMessage dm = (DirectMessage) modal;

            directMsgItemName = dm.directMsgItemName;
            directMsgItemUser = dm.directMsgItemUser;

            toUserNameList = dm.toUserNameList;
            toUserIDList = dm.toUserIDList;
            toUsers = dm.toUsers;
            isMute = dm.isMute;
            isArchived = dm.isArchived;
            dmSubject = dm.dmSubject;

            isDraft = dm.isDraft;
            isAcked = dm.isAcked;
            feedAction = dm.feedAction;
            isApprovalDM = dm.isApprovalDM;

        }
        return true;
    }

    public void setHuddleSessionID(String huddleSessionID){
        this.huddleSessionID = huddleSessionID;
    }
}
