/*
 * Keeps conversations in an SQLite table and rebuilds the in-memory MAConversationCache from it.
 * addRecord writes one conversation row and first replaces its member rows in
 * MAConversationMembersTable. The update methods rewrite chosen columns of the row matched by
 * conv_id, and the delete methods clear dependent rows before conversation rows. loadToCache
 * empties the cache lists and refills them from every row; loadToCacheConversation rebuilds one
 * conversation into the existing lists without resetting or sorting them. Most flags are stored as
 * text, either "true"/"false" or "Y"/"N" depending on the column, and every reader must compare
 * against the same spelling the writer used.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * Holds only static helpers. Implementing BaseColumns brings in the standard _ID and _COUNT column
 * name constants.
 */
public class MAConversationTable implements BaseColumns{

	public static final String	TAG="MAConversationTable";
	
	/**
	 * Holds the ackStatus of the last message, or 0 when the conversation has no last message.
	 */
	public static final String COLUMN_LAST_MSG_STATUS= "last_msg_status";
	/**
	 * Holds the last message's dateTime. When there is no message, the writers put the current
	 * time in milliseconds here instead.
	 */
	public static final String COLUMN_LAST_MSG_TIME = "last_msg_time";
	public static final String COLUMN_LAST_MSG_SENDER_ID="last_msg_sender_id";
	public static final String COLUMN_LAST_MSG 		= "last_msg";
	/**
	 * Written from getTimeOfLastActivity() and passed back through setLastActiveAt() on load. It
	 * is separate from last_updated_at, which holds the updatedTime string.
	 */
	public static final String COLUMN_UPDATED_AT 	= "updated_at";
	public static final String TABLE_CONVERSATION 	= "conversation_table";
	public static final String COLUMN_NAME 			= "name";
	/**
	 * Stored as "true"/"false" and read back by comparing with "true".
	 */
	public static final String COLUMN_IS_OPEN 		= "is_open";
	/**
	 * Stored as "true"/"false". On load it decides whether the row becomes a Project through
	 * addConversation or a chat through addChat.
	 */
	public static final String COLUMN_IS_GROUP 		= "is_grp";
	public static final String COLUMN_TEAM_MEMBER_COUNT ="member_count";
	/**
	 * Stored as an int, not as text. On load a value of 1 puts the conversation into the important
	 * lists; any other value puts it into the normal lists.
	 */
	public static final String COLUMN_HAS_IMPORTANT_MESSAGE ="has_important_message";
	/**
	 * updateLastMessage writes this only for group conversations.
	 */
	public static final String COLUMN_TEAM_IM_PERMISSION ="im_permission";
	public static final String COLUMN_CONV_ID = "conv_id";
	public static final String COLUMN_IS_UNREAD = "is_unread";
	public static final String COLUMN_CONV_IMAGE_URL = "conv_img_url";
	/**
	 * Stored as "Y"/"N". On load a non-empty image URL replaces this stored value.
	 */
	public static final String COLUMN_HAS_DEFAULT_PHOTO = "has_default_photo";
	public static final String COLUMN_LAST_UPDATED_AT = "last_updated_at";
	public static final String COLUMN_IS_MUTE = "is_mute";
	public static final String COLUMN_IS_DEFAULT_TEAM = "is_default";
	public static final String COLUMN_MUTE_END_TIME = "mute_end_time";
	public static final String COLUMN_CAN_INVITE = "can_invite";
	/**
	 * The value is stored and read back as given, without converting it to a "true"/"false" flag.
	 */
	public static final String COLUMN_CAN_VIEW_MEMBER = "canViewMember";
	/**
	 * Stored as "true"/"false", the same spelling as is_open.
	 */
	public static final String COLUMN_INVITATION_SETTINGS = "invitationSettings";
	public static final String COLUMN_IMPORTANT_MESSAGE_COUNT = "important_message_count";
	public static final String COLUMN_LAST_ANIMATED_MSG_ID = "last_animated_id";
	
	/**
	 * Replaces the conversation's member rows, then inserts a new conversation row built from
	 * conv. The return value is the row id from SQLiteDatabase.insert, or -1 if the insert fails.
	 */
	public static long addRecord(SQLiteDatabase db, MConversation conv) 
	{
		String convID=conv.id;
		
		Vector<MMember> userIdList=conv.members;
		// Old member rows are removed first so that the loop below replaces the stored member list
		// instead of adding to it.
		MAConversationMembersTable.deleteRecord(db, convID);
		
		for (int eachUser = 0; eachUser < userIdList.size(); eachUser++) 
		{
			// Each member's user is cast to MModel to read its id, so every element's user must be
			// an MModel or the cast throws before the row is inserted.
			MAConversationMembersTable.addRecord(db, convID, ((MModel)(userIdList.get(eachUser).user)).id);
		}
		
		// a conversation without members is stored with the current user as its only member
		if(userIdList.size()==0)
		{
			MAConversationMembersTable.addRecord(db, convID, Engage.felixId);
		}
		
		
		ContentValues values = new ContentValues();
		
		// These flags become "true"/"false" text, because loaders compare them with "true".
		String strOpen =  conv.isOpen?"true":"false";
		String strInvitationSettings =  conv.invitationSettings?"true":"false";
		
		String strGroup =  conv.isGroup?"true":"false";
		
		values.put(COLUMN_CONV_IMAGE_URL, conv.profileImageUrl);
		values.put(COLUMN_CONV_ID, conv.id);
		values.put(COLUMN_NAME, 		conv.name);
		values.put(COLUMN_IS_GROUP, 	strGroup);
		
		
		
		values.put(COLUMN_TEAM_MEMBER_COUNT, 			conv.memberTotalCount);
		values.put(COLUMN_TEAM_IM_PERMISSION, 			conv.imPermission);
		values.put(COLUMN_IMPORTANT_MESSAGE_COUNT, 		conv.importantMessageCount);
		values.put(COLUMN_LAST_ANIMATED_MSG_ID, 		conv.lastAnimatedMsgId);
		values.put(COLUMN_IS_OPEN, 		strOpen);
		values.put(COLUMN_UPDATED_AT, 	conv.getTimeOfLastActivity());
		values.put(COLUMN_CAN_VIEW_MEMBER, 	conv.canViewMember);
		values.put(COLUMN_INVITATION_SETTINGS, 	strInvitationSettings);
		values.put(COLUMN_HAS_IMPORTANT_MESSAGE, 	conv.hasImportantMessage);
		// A missing last message is stored as placeholders: empty text, status 0, an empty sender
		// and the current time. Loaders treat blank text as having no last message.
		if(conv.lastMessage!=null)
		{
			values.put(COLUMN_LAST_MSG, 	conv.lastMessage.toString());
			
			// The cast fails for an MMessage that is not an EngageMMessage. The exception is only
			// printed, so the status column is left out while the other columns are still written.
			try {
				values.put(COLUMN_LAST_MSG_STATUS, 	((EngageMMessage)conv.lastMessage).ackStatus);
			} catch (Exception e) {
				e.printStackTrace();
			}
			values.put(COLUMN_LAST_MSG_TIME, conv.lastMessage.dateTime);
			values.put(COLUMN_LAST_MSG_SENDER_ID, conv.lastMessage.sender);
		}
		else
		{
			values.put(COLUMN_LAST_MSG, 	"");
			values.put(COLUMN_LAST_MSG_STATUS, 	0);
			values.put(COLUMN_LAST_MSG_TIME, System.currentTimeMillis());
			values.put(COLUMN_LAST_MSG_SENDER_ID, "");
		}
		
		
		values.put(COLUMN_IS_UNREAD, conv.isUnread?"true":"false");
		
		
		
		// Unlike the "true"/"false" flags, has_default_photo, is_default and can_invite use
		// "Y"/"N", and loaders compare these with "Y".
		values.put(COLUMN_HAS_DEFAULT_PHOTO, conv.hasDefaultPhoto?"Y":"N");
		values.put(COLUMN_LAST_UPDATED_AT, 				conv.updatedTime);
		
		values.put(COLUMN_IS_MUTE, conv.isMute?"true":"false");
		values.put(COLUMN_MUTE_END_TIME, conv.muteEndTime);
		values.put(COLUMN_IS_DEFAULT_TEAM, conv.isDefaultTeam?"Y":"N");
		values.put(COLUMN_CAN_INVITE, conv.canInviteMembers?"Y":"N");
		// COLUMN_NAME is the null-column hack argument, so the insert still produces a row if
		// every value were empty.
		return db.insert(TABLE_CONVERSATION, COLUMN_NAME, values);
	}
	
	
	/**
	 * Clears every member row and then every conversation row. The messages table is not touched
	 * here, unlike in the single-conversation overload.
	 */
	public static void deleteRecord(SQLiteDatabase db) 
	{
		MAConversationMembersTable.deleteRecord(db);
		db.execSQL("DELETE FROM "+TABLE_CONVERSATION);
	}

	/**
	 * Removes the conversation's member rows and messages before its own row, so nothing is left
	 * that points at a deleted conversation id.
	 */
	public static void deleteRecord(SQLiteDatabase db, String convID) 
	{
		MAConversationMembersTable.deleteRecord(db, convID);
		MAMessagesTable.deleteRecord(db, convID);
		// String.valueOf turns a null id into the text "null", which is then bound as the
		// argument.
		db.execSQL("DELETE FROM "+TABLE_CONVERSATION+" WHERE "+COLUMN_CONV_ID+"=?", new Object[]{String.valueOf(convID)});
	}

	/**
	 * Returns every conversation row with the shared column list. conv_id appears twice in the
	 * projection, and getColumnIndex resolves to one of the two identical columns. The caller owns
	 * the cursor and must close it.
	 */
	public static Cursor getRecord(SQLiteDatabase db) 
	{
		String[] columns = { COLUMN_NAME,COLUMN_IS_GROUP,COLUMN_CONV_ID,COLUMN_IS_OPEN,COLUMN_CONV_ID
		,COLUMN_LAST_MSG
		,COLUMN_LAST_MSG_STATUS
		,COLUMN_LAST_MSG_TIME
		,COLUMN_UPDATED_AT,COLUMN_IS_UNREAD,COLUMN_CONV_IMAGE_URL,COLUMN_HAS_DEFAULT_PHOTO, COLUMN_LAST_MSG_SENDER_ID
		,COLUMN_LAST_UPDATED_AT, COLUMN_IS_MUTE, COLUMN_MUTE_END_TIME, COLUMN_IS_DEFAULT_TEAM 
		,COLUMN_CAN_INVITE,COLUMN_TEAM_MEMBER_COUNT,COLUMN_TEAM_IM_PERMISSION,COLUMN_CAN_VIEW_MEMBER,	COLUMN_INVITATION_SETTINGS ,
		COLUMN_HAS_IMPORTANT_MESSAGE,COLUMN_IMPORTANT_MESSAGE_COUNT,COLUMN_LAST_ANIMATED_MSG_ID}; 
		
		
		Cursor cursor = db.query(TABLE_CONVERSATION, columns, null, null,
				null, null, null, null);
		return cursor;
	}
	
	/**
	 * Uses the same projection as the all-rows overload, limited to rows whose conv_id equals the
	 * argument. The caller must close the cursor.
	 */
	public static Cursor getRecord(SQLiteDatabase db, String convID) 
	{
		
		String[] columns = { COLUMN_NAME,COLUMN_IS_GROUP,COLUMN_CONV_ID,COLUMN_IS_OPEN,COLUMN_CONV_ID
				,COLUMN_LAST_MSG
				,COLUMN_LAST_MSG_STATUS
				,COLUMN_LAST_MSG_TIME
				,COLUMN_UPDATED_AT,COLUMN_IS_UNREAD,COLUMN_CONV_IMAGE_URL,COLUMN_HAS_DEFAULT_PHOTO, COLUMN_LAST_MSG_SENDER_ID
				,COLUMN_LAST_UPDATED_AT, COLUMN_IS_MUTE, COLUMN_MUTE_END_TIME, COLUMN_IS_DEFAULT_TEAM 
				,COLUMN_CAN_INVITE,COLUMN_TEAM_MEMBER_COUNT,COLUMN_TEAM_IM_PERMISSION,COLUMN_CAN_VIEW_MEMBER,	COLUMN_INVITATION_SETTINGS , 
				COLUMN_HAS_IMPORTANT_MESSAGE,COLUMN_IMPORTANT_MESSAGE_COUNT,COLUMN_LAST_ANIMATED_MSG_ID}; 
		
		String whereClause= COLUMN_CONV_ID+"=?";
		Cursor cursor = db.query(TABLE_CONVERSATION, columns, whereClause, new String[]{String.valueOf(convID)},
				null, null, null, null);
		return cursor;
	}
	
	
	/**
	 * Queries the whole table only to read the cursor's column names, then matches the target name
	 * ignoring case. The cursor is closed before the result is returned.
	 */
	public static boolean isExistColumn(String targetColumn, SQLiteDatabase db)
	{
		boolean isExists=false;
		Cursor cursor = db.query(TABLE_CONVERSATION, null, null, null, null, null, null);
		String colName[]=cursor.getColumnNames();
		for (String string : colName) 
		{
			
			if(string.equalsIgnoreCase(targetColumn))
			{
				isExists= true;
				break;
			}
		}
		cursor.close();
		return isExists;
		
	}
	
	
	
	/**
	 * Rebuilds the whole conversation cache from the table. For each row it reads the member ids
	 * and the last message, creates or gets the conversation in the cache, copies the stored
	 * fields onto it and files it into one of the read/unread or important lists. The lists are
	 * sorted at the end.
	 */
	public static void loadToCache(SQLiteDatabase db,Context context) {
		Log.d(TAG, "loadToCache() : BEGIN ");

		Vector<String> userIds=null;
		
		// All five collections are replaced with empty ones, so entries from an earlier load do
		// not survive. The contains checks below then only stop the same conversation being added
		// twice during this load.
		MAConversationCache.getInstance().convList=new MModelVector<MConversation>();
		MAConversationCache.getInstance().importnatConvList=new MModelVector<MConversation>();
		MAConversationCache.getInstance().unreadImportnatConvList=new MModelVector<MConversation>();
		MAConversationCache.getInstance().master=new Hashtable<>();
		MAConversationCache.getInstance().unreadConvList=new MModelVector<MConversation>();
		
		Cursor c = getRecord(db);
		
		if(c!=null)
		{
			Log.d(TAG, "loadToCache() : c.getCount() :: "+c.getCount());
			
			
			if(c.getCount()>0)
			{
				if (c.moveToFirst()) 
				{
					do
					{
						// Columns are looked up by name, so their order in getRecord's projection
						// does not matter.
						String convID 			= c.getString(c.getColumnIndex(COLUMN_CONV_ID));
						String nm 				= c.getString(c.getColumnIndex(COLUMN_NAME));
						boolean isOpen 			= CommonHelpers.cursorStringEquals(c, COLUMN_IS_OPEN, "true");
						String isGrp 			= c.getString(c.getColumnIndex(COLUMN_IS_GROUP));
						int memberCount 		= c.getInt(c.getColumnIndex(COLUMN_TEAM_MEMBER_COUNT));
						int hasImportantMessage 		= c.getInt(c.getColumnIndex(COLUMN_HAS_IMPORTANT_MESSAGE));
						// A null is_grp value would throw here. Only the exact text "true" makes
						// the row a group.
						boolean isGroup 		= isGrp.equals("true");
						String lastAnimated = c.getString(c.getColumnIndex(COLUMN_LAST_ANIMATED_MSG_ID));
						String isUnread 		= c.getString(c.getColumnIndex(COLUMN_IS_UNREAD));
						boolean invitationSettings = CommonHelpers.cursorStringEquals(c, COLUMN_INVITATION_SETTINGS, "true");
						boolean isUnReadBool = isUnread.equals("true");
						String im_permission =c.getString(c.getColumnIndex(COLUMN_TEAM_IM_PERMISSION));
						String canViewMember =c.getString(c.getColumnIndex(COLUMN_CAN_VIEW_MEMBER));
						
						// Reads this conversation's member rows, whose "user_id" column gives the
						// member ids later passed to addChat.
						Cursor cMem = MAConversationMembersTable.getRecord(db, convID);
						
						if(cMem!=null)
						{
							Log.d(TAG, "loadToCache() : cMem.getCount() :: "+cMem.getCount());
							if(cMem.getCount()>0)
							{
								if (cMem.moveToFirst()) 
								{
									userIds=new Vector<>();
									do
									{
										String userID=cMem.getString(cMem.getColumnIndex("user_id"));
										userIds.add(userID);
												
									} while (cMem.moveToNext());
								}
							}
						}
						
						
						
						
						// The member cursor is closed as soon as its ids have been copied out.
						if(cMem!=null)
						{
							cMem.close();
						}
						// With no member ids, the chat gets the current user as its only member,
						// the same fallback that addRecord uses when it stores members.
						String[] memberIds={Engage.felixId};
						if(userIds!=null&&userIds.size()>0)
						{
							memberIds=new String[userIds.size()];
							
							for (int i = 0; i < userIds.size(); i++) 
							{
								memberIds[i]=userIds.get(i);
								
							}
						}
						
						
						String lastMsg  	= c.getString(c.getColumnIndex(COLUMN_LAST_MSG));
						long lstMsgTime  	= c.getLong(c.getColumnIndex(COLUMN_LAST_MSG_TIME));
						int lstMsgStatus  	= c.getInt(c.getColumnIndex(COLUMN_LAST_MSG_STATUS));
						String lst_msg_sender_id  	= c.getString(c.getColumnIndex(COLUMN_LAST_MSG_SENDER_ID));
						Log.d("MAConversationTable", "reading lastmsg "+lastMsg);
						MMessage lastMsgObj=null;
						
						
						// Non-blank stored text is rebuilt into an EngageMMessage with its sender,
						// time and ack status. Blank text, including the "" placeholder from
						// addRecord, leaves lastMessage null.
						if(lastMsg!=null&&lastMsg.trim().length()>0)
						{
							lastMsgObj=new EngageMMessage(lst_msg_sender_id,"", lastMsg.getBytes(), (byte) 0, (byte) 1, (lstMsgTime), "");
							lastMsgObj.ackStatus=lstMsgStatus;
						}
						
						MConversation conversation;
						// Groups go through addConversation with a Project that carries the
						// important flag, and other conversations go through addChat with the
						// member ids. Either way, the returned cache object is then overwritten
						// with the row's values.
						if(isGroup)
						{
							Project project = new Project(convID, nm);
							project.hasImportantMessage = hasImportantMessage;
							conversation=MAConversationCache.getInstance().addConversation(project, context, false);
						}
						else
						{
							conversation= MAConversationCache.getInstance().addChat(convID, memberIds, context, false, false, nm);
							
						}
						
						conversation.profileImageUrl =c.getString(c.getColumnIndex(COLUMN_CONV_IMAGE_URL));
						conversation.name=nm;
						
						conversation.isOpen= isOpen;
						conversation.isGroup= isGroup;
						conversation.memberTotalCount=memberCount;
						conversation.hasImportantMessage= hasImportantMessage;
						conversation.lastMessage=lastMsgObj;
						conversation.isDataStale=true;
						conversation.isUnread= isUnReadBool;
						conversation.imPermission=im_permission;
						conversation.canViewMember= canViewMember;
						conversation.invitationSettings= invitationSettings;
						conversation.lastAnimatedMsgId= lastAnimated;
						conversation.setLastActiveAt(c.getLong(c.getColumnIndex(COLUMN_UPDATED_AT)));
						conversation.updatedTime=c.getString(c.getColumnIndex(COLUMN_LAST_UPDATED_AT));
						
						conversation.hasDefaultPhoto=CommonHelpers.cursorStringEquals(c, COLUMN_HAS_DEFAULT_PHOTO, "Y");
						
						// A non-empty image URL wins over the stored flag: Utility.isDefaultPhoto
						// decides, and the stored "Y"/"N" only counts when the URL is null or
						// empty.
						if(conversation.profileImageUrl!=null && conversation.profileImageUrl.length()>0)
						{
							conversation.hasDefaultPhoto=Utility.isDefaultPhoto(conversation.profileImageUrl);
						}
						
						// The background colour is not stored, so each load takes a fresh one from
						// UiUtility.getNextColor in row order.
						conversation.bgColor=UiUtility.getNextColor();
						
						
						
						
						conversation.isMute=CommonHelpers.cursorStringEquals(c, COLUMN_IS_MUTE, "true");
						conversation.muteEndTime=c.getString(c.getColumnIndex(COLUMN_MUTE_END_TIME));
						conversation.isDefaultTeam=CommonHelpers.cursorStringEquals(c, COLUMN_IS_DEFAULT_TEAM, "Y");
						conversation.canInviteMembers=CommonHelpers.cursorStringEquals(c, COLUMN_CAN_INVITE, "Y");
					 
						
						// sort the conversation into the read/unread and important lists
						if(conversation.isUnread)
						{
							// Case example: unread with hasImportantMessage 1 goes into both
							// unreadImportnatConvList and importnatConvList. Unread with any other
							// value goes into unreadConvList only. Read with 1 goes into
							// importnatConvList, and read otherwise into convList. The remove
							// calls, keyed by id, take the conversation out of the lists that do
							// not match its case.
							if(conversation.hasImportantMessage==1)
							{
								
								if(!MAConversationCache.getInstance().unreadImportnatConvList.contains(conversation))
								{
									MAConversationCache.getInstance().unreadImportnatConvList.add(conversation);
								}
								
								if(!MAConversationCache.getInstance().importnatConvList.contains(conversation))
								{
									MAConversationCache.getInstance().importnatConvList.add(conversation);
								}
								
								MAConversationCache.getInstance().unreadConvList.remove(conversation.id);
								MAConversationCache.getInstance().convList.remove(conversation.id);
							}
							else
							{
								if(!MAConversationCache.getInstance().unreadConvList.contains(conversation))
								{
									MAConversationCache.getInstance().unreadConvList.add(conversation);
								}
								
								MAConversationCache.getInstance().unreadImportnatConvList.remove(conversation.id);
								MAConversationCache.getInstance().importnatConvList.remove(conversation.id);
							}
						}
						else
						{
							if(conversation.hasImportantMessage==1)
							{
								if(!MAConversationCache.getInstance().importnatConvList.contains(conversation))
								{
									MAConversationCache.getInstance().importnatConvList.add(conversation);
								}
								
								
								MAConversationCache.getInstance().convList.remove(conversation.id);
							}
							else
							{
								if(!MAConversationCache.getInstance().convList.contains(conversation))
								{
									MAConversationCache.getInstance().convList.add(conversation);
								}
								
								
								MAConversationCache.getInstance().importnatConvList.remove(conversation.id);
								MAConversationCache.getInstance().unreadImportnatConvList.remove(conversation.id);
							}
						}
						
						
						
					}
					while (c.moveToNext());
				}
				// Sorting only happens when at least one row was read. With an empty table the
				// freshly created lists just stay empty.
				MAConversationCache.getInstance().sortConversationsByUpdatedTime();
				MAConversationCache.getInstance().sortImportantConversationsByUpdatedTime();
			}
			
			c.close();
		}
		// Logs the contents of convList, not its size.
		Log.d(TAG, "loadToCache() : Cache.chatList.size() "+MAConversationCache.getInstance().convList);
		Log.d(TAG, "loadToCache() : END ");
		
	}
	
	/**
	 * Rebuilds only the conversation with the given id and files it into the cache lists without
	 * resetting them, so the contains checks and removes by id keep the lists free of duplicates.
	 * Returns the rebuilt conversation, or null when no row matches.
	 */
	public static MConversation loadToCacheConversation(SQLiteDatabase db,Context context, String mConversationId) {
		Log.d(TAG, "loadToCache() : BEGIN ");

		MConversation conversation = null;
		Vector<String> userIds=null;
		// The cursor holds at most the rows whose conv_id equals mConversationId, so the loop
		// normally runs once.
		Cursor c = getRecord(db,mConversationId);
		if(c!=null)
		{
			Log.d(TAG, "loadToCache() : c.getCount() :: "+c.getCount());
			if(c.getCount()>0)
			{
				if (c.moveToFirst()) 
				{
					do
					{
						String convID 			= c.getString(c.getColumnIndex(COLUMN_CONV_ID));
						String nm 				= c.getString(c.getColumnIndex(COLUMN_NAME));
						boolean isOpen 			= CommonHelpers.cursorStringEquals(c, COLUMN_IS_OPEN, "true");
						String isGrp 			= c.getString(c.getColumnIndex(COLUMN_IS_GROUP));
						int memberCount 		= c.getInt(c.getColumnIndex(COLUMN_TEAM_MEMBER_COUNT));
						boolean isGroup 		= isGrp.equals("true");
						String lastAnimated 	= c.getString(c.getColumnIndex(COLUMN_LAST_ANIMATED_MSG_ID));
						int hasImportantMessage 		= c.getInt(c.getColumnIndex(COLUMN_HAS_IMPORTANT_MESSAGE));
						// Here is_unread is read through cursorStringEquals, while loadToCache
						// calls equals on the raw string.
						boolean isUnRead = CommonHelpers.cursorStringEquals(c, COLUMN_IS_UNREAD, "true");
						String im_permission =c.getString(c.getColumnIndex(COLUMN_TEAM_IM_PERMISSION));
						
						
						Cursor cMem = MAConversationMembersTable.getRecord(db, convID);
						
						if(cMem!=null)
						{
							Log.d(TAG, "loadToCache() : cMem.getCount() :: "+cMem.getCount());
							if(cMem.getCount()>0)
							{
								if (cMem.moveToFirst()) 
								{
									userIds=new Vector<>();
									do
									{
										String userID=cMem.getString(cMem.getColumnIndex("user_id"));
										userIds.add(userID);
												
									} while (cMem.moveToNext());
								}
							}
						}
						
						
						
						
						// Falls back to the current user as the only member, as loadToCache does.
						String[] memberIds={Engage.felixId};
						if(userIds!=null&&userIds.size()>0)
						{
							memberIds=new String[userIds.size()];
							
							for (int i = 0; i < userIds.size(); i++) 
							{
								memberIds[i]=userIds.get(i);
								
							}
						}
						
						
						String lastMsg  	= c.getString(c.getColumnIndex(COLUMN_LAST_MSG));
						long lstMsgTime  	= c.getLong(c.getColumnIndex(COLUMN_LAST_MSG_TIME));
						int lstMsgStatus  	= c.getInt(c.getColumnIndex(COLUMN_LAST_MSG_STATUS));
						String lst_msg_sender_id  	= c.getString(c.getColumnIndex(COLUMN_LAST_MSG_SENDER_ID));
						Log.d("MAConversationTable", "reading lastmsg "+lastMsg);
						MMessage lastMsgObj=null;
						
						
						// As in loadToCache, blank stored text means there is no last message.
						if(lastMsg!=null&&lastMsg.trim().length()>0)
						{
							lastMsgObj=new EngageMMessage(lst_msg_sender_id,"", lastMsg.getBytes(), (byte) 0, (byte) 1, (lstMsgTime), "");
							lastMsgObj.ackStatus=lstMsgStatus;
						}
						
						
						if(isGroup)
						{
							Project project = new Project(convID, nm);
							project.hasImportantMessage = hasImportantMessage;
							conversation=MAConversationCache.getInstance().addConversation(project, context, false);
						}
						else
						{
							conversation= MAConversationCache.getInstance().addChat(convID, memberIds, context, false, false, nm);
							
						}
						
						conversation.profileImageUrl =c.getString(c.getColumnIndex(COLUMN_CONV_IMAGE_URL));
						conversation.name=nm;
						conversation.isOpen= isOpen;
						conversation.isGroup= isGroup;
						conversation.memberTotalCount=memberCount;
						conversation.lastMessage=lastMsgObj;
						conversation.isDataStale=true;
						conversation.isUnread= isUnRead;
						// The member cursor is closed here, after its ids have been copied and the
						// conversation built.
						if(cMem!=null)
						{
							cMem.close();
						}
						conversation.imPermission=im_permission;
						conversation.hasImportantMessage= hasImportantMessage;
						conversation.lastAnimatedMsgId= lastAnimated;
						conversation.setLastActiveAt(c.getLong(c.getColumnIndex(COLUMN_UPDATED_AT)));
						conversation.updatedTime=c.getString(c.getColumnIndex(COLUMN_LAST_UPDATED_AT));
						
						conversation.hasDefaultPhoto=CommonHelpers.cursorStringEquals(c, COLUMN_HAS_DEFAULT_PHOTO, "Y");
						if(conversation.profileImageUrl!=null && conversation.profileImageUrl.length()>0)
						{
							conversation.hasDefaultPhoto=Utility.isDefaultPhoto(conversation.profileImageUrl);
						}
						// A fresh background colour is drawn on every call, so reloading one
						// conversation can change its colour.
						conversation.bgColor=UiUtility.getNextColor();
						conversation.isMute=CommonHelpers.cursorStringEquals(c, COLUMN_IS_MUTE, "true");
						conversation.muteEndTime=c.getString(c.getColumnIndex(COLUMN_MUTE_END_TIME));
						conversation.isDefaultTeam=CommonHelpers.cursorStringEquals(c, COLUMN_IS_DEFAULT_TEAM, "Y");
						conversation.canInviteMembers=CommonHelpers.cursorStringEquals(c, COLUMN_CAN_INVITE, "Y");
						
						// sort the conversation into the read/unread and important lists
						if(conversation.isUnread)
						{
							if(conversation.hasImportantMessage==1)
							{
								
								if(!MAConversationCache.getInstance().unreadImportnatConvList.contains(conversation))
								{
									MAConversationCache.getInstance().unreadImportnatConvList.add(conversation);
								}
								
								if(!MAConversationCache.getInstance().importnatConvList.contains(conversation))
								{
									MAConversationCache.getInstance().importnatConvList.add(conversation);
								}
								
								MAConversationCache.getInstance().unreadConvList.remove(conversation.id);
								MAConversationCache.getInstance().convList.remove(conversation.id);
							}
							else
							{
								if(!MAConversationCache.getInstance().unreadConvList.contains(conversation))
								{
									MAConversationCache.getInstance().unreadConvList.add(conversation);
								}
								
								MAConversationCache.getInstance().unreadImportnatConvList.remove(conversation.id);
								MAConversationCache.getInstance().importnatConvList.remove(conversation.id);
							}
						}
						else
						{
							if(conversation.hasImportantMessage==1)
							{
								if(!MAConversationCache.getInstance().importnatConvList.contains(conversation))
								{
									MAConversationCache.getInstance().importnatConvList.add(conversation);
								}
								
								MAConversationCache.getInstance().convList.remove(conversation.id);
							}
							else
							{
								if(!MAConversationCache.getInstance().convList.contains(conversation))
								{
									MAConversationCache.getInstance().convList.add(conversation);
								}
								
								
								MAConversationCache.getInstance().importnatConvList.remove(conversation.id);
								MAConversationCache.getInstance().unreadImportnatConvList.remove(conversation.id);
							}
						}
					}
					while (c.moveToNext());
				}
				
			}
			
			c.close();
		}
		Log.d(TAG, "loadToCache() : Cache.chatList.size() "+MAConversationCache.getInstance().convList);
		Log.d(TAG, "loadToCache() : END ");
		// Holds the conversation built from the last row read, or null if the cursor was null or
		// empty.
		return conversation;
	}
	/**
	 * Rewrites the last-message columns, the important count and flag, updated_at, the name and
	 * the unread flag of the row matching c.id. Returns the number of rows changed, which is 0 if
	 * addRecord never stored this id.
	 */
	public static int updateLastMessage(SQLiteDatabase db, MConversation c) 
	{
		ContentValues values = new ContentValues();
		if(c.lastMessage!=null)
		{  Log.d("MAConversationTable", "storing lastmsg "+c.lastMessage);
			values.put(COLUMN_LAST_MSG, c.lastMessage.toString());
			// This cast sits outside any try, so a lastMessage that is not an EngageMMessage
			// throws out of this method before the update runs.
			values.put(COLUMN_LAST_MSG_STATUS, ((EngageMMessage)c.lastMessage).ackStatus);
			values.put(COLUMN_LAST_MSG_TIME, c.lastMessage.dateTime);
			values.put(COLUMN_LAST_MSG_SENDER_ID, c.lastMessage.sender);
		}
		else
		{
			// Uses the same placeholders as addRecord, so a cleared last message loads back as
			// null.
			values.put(COLUMN_LAST_MSG, 	"");
			values.put(COLUMN_LAST_MSG_STATUS, 	0);
			values.put(COLUMN_LAST_MSG_TIME, System.currentTimeMillis());
			values.put(COLUMN_LAST_MSG_SENDER_ID, "");
			
		}
		
		values.put(COLUMN_IMPORTANT_MESSAGE_COUNT, c.importantMessageCount);
		values.put(COLUMN_HAS_IMPORTANT_MESSAGE, c.hasImportantMessage);
		
		String strUnread = c.isUnread?"true":"false";
		// Member count and IM permission are written only for groups, so chat rows keep whatever
		// values addRecord stored.
		if(c.isGroup) {
			
			values.put(COLUMN_TEAM_MEMBER_COUNT, c.memberTotalCount);
			values.put(COLUMN_TEAM_IM_PERMISSION, c.imPermission);
		}
		values.put(COLUMN_UPDATED_AT, c.getTimeOfLastActivity());
		values.put(COLUMN_NAME, 	c.name);
		values.put(COLUMN_IS_UNREAD, 	strUnread);
		
		Log.d("", "values "+values);
		
		Log.d("", "conv "+c);
		
		String strFilter=COLUMN_CONV_ID+"=?";
		
		// A null c.id becomes the text "null" through String.valueOf before it is bound.
		return db.update(TABLE_CONVERSATION, values, strFilter, new String[]{String.valueOf(c.id)});
	}
	/**
	 * Changes only the name column of the matching row and returns the count of rows updated.
	 */
	public static int updateConverstaionName(SQLiteDatabase db, MConversation c) 
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, 	c.name);
		String strFilter=COLUMN_CONV_ID+"=?";
		return db.update(TABLE_CONVERSATION, values, strFilter, new String[]{String.valueOf(c.id)});
	}
	/**
	 * Writes only the "Y"/"N" flag. On load, a non-empty image URL still overrides this stored
	 * value.
	 */
	public static int updateConverstaionHasDefaultPhotoFlag(SQLiteDatabase db, MConversation c) 
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_HAS_DEFAULT_PHOTO, c.hasDefaultPhoto?"Y":"N");
		String strFilter=COLUMN_CONV_ID+"=?";
		return db.update(TABLE_CONVERSATION, values, strFilter, new String[]{String.valueOf(c.id)});
	}
	
	/**
	 * Changes only last_animated_id for the conversation's row and returns the number of rows
	 * updated.
	 */
	public static int updateLastAnimatedValue(SQLiteDatabase db, MConversation conversation) 
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_LAST_ANIMATED_MSG_ID, 	conversation.lastAnimatedMsgId);

		Log.d(TAG, "updateLastAnimatedValue: conv"+conversation.id);
		
		String strFilter=COLUMN_CONV_ID+"=?";
		
		return db.update(TABLE_CONVERSATION, values, strFilter, new String[]{String.valueOf(conversation.id)});
	}
	
	
	
}
