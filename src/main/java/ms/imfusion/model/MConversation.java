package ms.imfusion.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;

/**
 * A chat: one-to-one or a group (team). Its stored fields are kept in the conversations table
 * (keyed by convId, which is the conversation's id); its messages, members and typing indicators
 * are kept in memory only.
 */
@Entity
@TypeConverters(ConversationTypeConverter.class)
public class MConversation extends MModel {

    public String name;
    public int noOfNewMsgs;
    public byte state;
    public String convSubType;
    public String updatedTime;
    public boolean isGroup;
    /** Whether the conversation is on screen now. */
    public boolean isOpen;
    public String creatorID;
    /** Whether its messages must be fetched again. */
    public boolean isDataStale;
    public MMessage lastMessage;
    public String profileImageUrl;
    public boolean isUnread;
    public long createdAt;
    /** What the other person is typing, shown live; empty when nothing. */
    public String typingString;
    public boolean isHyperRealComing;
    public String folderID;
    public boolean hasDefaultPhoto;
    public int bgColor;
    public boolean isDetailsAvailable;
    public String creatorName;
    public int memberTotalCount;
    public boolean isMute;
    public String muteEndTime;
    public boolean isDefaultTeam;
    public boolean canInviteMembers;
    public boolean invitationSettings;
    public int teamType;
    /** For a one-to-one conversation, the other person's id. */
    public String otherUserID;
    public boolean isMsgReceivedInBG;
    public String imPermission;
    public boolean isTeamAdmin;
    /** "G": only admins see the members; read unchecked by the screens, so never null. */
    public String canViewMember = "";
    public String importantMsgPermission;
    /** 1 when it holds an important message. */
    public int hasImportantMessage;
    public int importantMessageCount;
    public boolean convSpecialType;
    public boolean otherUsersCanJoin;
    public String lastAnimatedMsgId;
    public String iconProperties;
    public boolean isChatPinned;

    @PrimaryKey
    @NonNull
    public String convId;

    /** Messages, oldest first. */
    public transient MModelVector<MMessage> convers = new MModelVector<MMessage>();
    public transient Vector<MMember> members = new Vector<MMember>();
    /** Typing indicators by the typing member's id. */
    public transient Hashtable<String, MTypingIndicator> typingTable = new Hashtable<String, MTypingIndicator>();

    public MConversation(String id, String name, int noOfNewMsgs) {
        super(id);
        this.convId = id;
        this.name = name;
        this.noOfNewMsgs = noOfNewMsgs;
        objectType = 1;
    }

    @Override
    public String getName() {
        return name;
    }

    public MMessage getMessage(int index) {
        return convers.get(index);
    }

    /** How many messages are held. */
    public int getSize() {
        return convers.size();
    }

    /**
     * @return the position of the message among the held messages, or -1
     */
    public int indexOf(MMessage message) {
        return convers.indexOf(message);
    }

    /**
     * @return the message with this id, or null
     */
    public MMessage getMessageById(String messageId) {
        return convers.getElement(messageId);
    }

    /**
     * Appends a message unless one with the same id is already there.
     *
     * @return false when a message with that id was already in the conversation
     */
    public boolean addMessage(MMessage message) {
        synchronized (convers) {
            if (message == null || getMessageById(message.id) != null) {
                return false;
            }
            convers.add(message);
            return true;
        }
    }

    /**
     * Adds a member unless that user is already a member.
     */
    public void addMember(MMember member) {
        if (member == null || member.user == null) {
            return;
        }
        synchronized (members) {
            if (findMember(member.user.id) < 0) {
                members.add(member);
            }
        }
    }

    /**
     * Removes the member who is the user with this id.
     */
    public void removeMember(String userId) {
        synchronized (members) {
            int index = findMember(userId);
            if (index >= 0) {
                members.remove(index);
            }
        }
    }

    private int findMember(String userId) {
        if (userId == null) {
            return -1;
        }
        for (int i = 0; i < members.size(); i++) {
            MMember member = members.get(i);
            if (member != null && member.user != null && userId.equalsIgnoreCase(member.user.id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes over the stored details of another copy of this conversation. The messages, members
     * and typing indicators held here stay; the last message is taken when the other copy has one.
     */
    @Override
    public boolean merge(MModel model) {
        if (!super.merge(model) || !(model instanceof MConversation)) {
            return false;
        }
        MConversation other = (MConversation) model;
        if (other.name != null) {
            name = other.name;
        }
        noOfNewMsgs = other.noOfNewMsgs;
        state = other.state;
        convSubType = other.convSubType;
        if (other.updatedTime != null) {
            updatedTime = other.updatedTime;
        }
        isGroup = other.isGroup;
        if (other.creatorID != null) {
            creatorID = other.creatorID;
        }
        isDataStale = other.isDataStale;
        if (other.lastMessage != null) {
            lastMessage = other.lastMessage;
        }
        if (other.profileImageUrl != null) {
            profileImageUrl = other.profileImageUrl;
        }
        isUnread = other.isUnread;
        if (other.createdAt != 0) {
            createdAt = other.createdAt;
        }
        isHyperRealComing = other.isHyperRealComing;
        if (other.folderID != null) {
            folderID = other.folderID;
        }
        hasDefaultPhoto = other.hasDefaultPhoto;
        if (other.bgColor != 0) {
            bgColor = other.bgColor;
        }
        isDetailsAvailable = isDetailsAvailable || other.isDetailsAvailable;
        if (other.creatorName != null) {
            creatorName = other.creatorName;
        }
        if (other.memberTotalCount != 0) {
            memberTotalCount = other.memberTotalCount;
        }
        isMute = other.isMute;
        muteEndTime = other.muteEndTime;
        isDefaultTeam = other.isDefaultTeam;
        canInviteMembers = other.canInviteMembers;
        invitationSettings = other.invitationSettings;
        teamType = other.teamType;
        if (other.otherUserID != null) {
            otherUserID = other.otherUserID;
        }
        isMsgReceivedInBG = other.isMsgReceivedInBG;
        if (other.imPermission != null) {
            imPermission = other.imPermission;
        }
        isTeamAdmin = other.isTeamAdmin;
        if (other.canViewMember != null) {
            canViewMember = other.canViewMember;
        }
        if (other.importantMsgPermission != null) {
            importantMsgPermission = other.importantMsgPermission;
        }
        hasImportantMessage = other.hasImportantMessage;
        importantMessageCount = other.importantMessageCount;
        convSpecialType = other.convSpecialType;
        otherUsersCanJoin = other.otherUsersCanJoin;
        if (other.lastAnimatedMsgId != null) {
            lastAnimatedMsgId = other.lastAnimatedMsgId;
        }
        if (other.iconProperties != null) {
            iconProperties = other.iconProperties;
        }
        isChatPinned = other.isChatPinned;
        return true;
    }

    /**
     * Conversations are the same when their ids match, ignoring case.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MConversation) || id == null) {
            return false;
        }
        return id.equalsIgnoreCase(((MConversation) obj).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.toLowerCase().hashCode();
    }
}
