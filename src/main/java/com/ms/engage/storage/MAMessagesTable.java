/*
 * Stores chat messages for each conversation in one SQLite table and rebuilds message objects from
 * it. On write, Crypto encrypts the payload. On read, it is decrypted, with the raw column used
 * whenever encryption or decryption fails. addRecord inserts a row and, if the insert hits a
 * constraint conflict, hands off to updateRecord, which rewrites the row with the same message id.
 * loadMessages first loads the conversation's attachments, then walks the messages newest first,
 * deletes rows its ack rules mark as finished, and links each remaining message to the cached
 * conversation. The delete methods pair each message delete with an MAAttachmentTable call for the
 * same conversation and ids.
 */
package com.ms.engage.storage;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.IntegrationMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.utils.UiUtility;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import ms.imfusion.model.MConversation;

/**
 * Holds no state: every method is static and works on the open database the caller passes in.
 */
public class MAMessagesTable implements BaseColumns
{
	/* Database table name */
	public static final String 	TABLE_MESSAGE	=	"message_table";

	/* Database column name */
	public static final String 	COLUMN_CONV_ID	=	"conv_id";	
	public static final String 	COLUMN_SENDER	=	"sender";	
	/**
	 * Message id. updateRecord matches on it alone, and addRecord treats a constraint failure on
	 * insert as an existing row with this id.
	 */
	public static final String 	COLUMN_ID		=	"id";	
	public static final String 	COLUMN_DATA		=	"data";	
	public static final String 	COLUMN_TYPE		=	"type";	
	public static final String 	COLUMN_PLATFORM	=	"platform";	
	public static final String 	COLUMN_TIME		=	"time";	
	/**
	 * Ack status values 0, 1 and 4 are special. loadMessages deletes such rows on sight, while
	 * deleteRecordWithoutFailedMessages keeps only those rows.
	 */
	public static final String 	COLUMN_ACK		=	"ack";	
	public static final String COLUMN_FROM_USER_NAME="from_user_name";	
	/**
	 * Empty string when the message has no attachment. Otherwise it is the key loadMessages looks
	 * up in the attachment map.
	 */
	public static final String COLUMN_ATTACHMENT_ID="att_id";
	/**
	 * Value 3 is the type both loadMessages and checkforDeleteTypeMessage treat as delete-type.
	 */
	public static final String COLUMN_MESSAGE_ACK_TYPE = "msg_ack_type";
	public static final String COLUMN_HAVE_I_ACKED = "have_i_acked";
	public static final String COLUMN_ACK_COUNT = "workflow_participants_count";
	public static final String COLUMN_EXTERNAL_NAME = "external_title";
	public static final String COLUMN_INTEGRATION_URL = "integration_url";
	public static final String COLUMN_SUB_TYPE = "message_sub_type";
	
	public static final int	 maxMessageStorageCount = 10;
	/**
	 * Page size for the older-messages query in loadMessages, used when lastMessageTime is
	 * non-zero.
	 */
	public static final int  fetchOldMessagecont = 10;
	public static final int  fetchRefreshDataCount = 11;
	public static final String TAG = "MessageTable";
	

	/**
	 * Returns the new row id on a plain insert. On a constraint conflict it returns the number of
	 * rows updateRecord changed, and on any other failure it returns -1. A result of 1 can
	 * therefore mean either row id 1 or one updated row. If retVal has no id, one is generated and
	 * written back into the caller's MFile.
	 */
	public static long addRecord(SQLiteDatabase db,String convID,byte[] data,String id,String sender,String type,String platform,long time,String fromUserName,MFile retVal,int messageAckStatus,
			int messageAckType,boolean haveIAcked,Crypto crypto, String externalUserName, String integrationUrl, String subType, int workflowParticipantsCount)
	{
		long retVal_id=0;

		ContentValues values = new ContentValues();
		
		values.put(COLUMN_SENDER, sender);
		values.put(COLUMN_ID, id);
		values.put(COLUMN_CONV_ID, convID);
		values.put(COLUMN_TYPE, type);
		values.put(COLUMN_PLATFORM, platform);
		values.put(COLUMN_TIME, time);
		values.put(COLUMN_FROM_USER_NAME, fromUserName);
		values.put(COLUMN_MESSAGE_ACK_TYPE, messageAckType);
		
		// These literals are the same strings as COLUMN_EXTERNAL_NAME, COLUMN_SUB_TYPE,
		// COLUMN_INTEGRATION_URL, COLUMN_HAVE_I_ACKED and COLUMN_ACK_COUNT, so renaming a column
		// means changing both places.
		values.put("external_title", externalUserName);

		values.put("message_sub_type", subType);		
		values.put("integration_url", integrationUrl);

		// Stored as 1 or 0. loadMessages turns it back into a boolean by comparing with 1.
		values.put("have_i_acked", haveIAcked ? 1 : 0);
		values.put("workflow_participants_count", workflowParticipantsCount);
		values.put(COLUMN_ACK, messageAckStatus);

		if(retVal != null)
		{
			// The id is set before it is stored, so the message row's att_id and the attachment
			// row added after the insert carry the same value.
			if(retVal.id==null || retVal.id.equals(""))
				retVal.id = CommonHelpers.buildId(CommonHelpers.newBuilder(""));
			values.put(COLUMN_ATTACHMENT_ID, retVal.id);
		}
		else
			values.put(COLUMN_ATTACHMENT_ID, "");
		
		// Any of the six checked crypto exceptions clears this flag. Other runtime exceptions from
		// dbEncrypt are not caught here.
		boolean encrypted = true;
		try
		{
			values.put(COLUMN_DATA, crypto.dbEncrypt(data));
		}
		catch (InvalidKeyException e)
		{
			encrypted = false;
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			encrypted = false;
			e.printStackTrace();
		}
		catch (NoSuchPaddingException e)
		{
			encrypted = false;
			e.printStackTrace();
		}
		catch (IllegalBlockSizeException e)
		{
			encrypted = false;
			e.printStackTrace();
		}
		catch (BadPaddingException e)
		{
			encrypted = false;
			e.printStackTrace();
		}
		catch (InvalidAlgorithmParameterException e)
		{
			encrypted = false;
			e.printStackTrace();
		}
		
		// Falls back to the bytes decoded with the platform default charset. loadMessages reads
		// such a row back through its own raw-column fallback when decryption throws.
		if(!encrypted)
			values.put(COLUMN_DATA, new String(data));

		try
		{
			// insertOrThrow is used so that a duplicate surfaces as SQLiteConstraintException. The
			// attachment is only added after the message insert succeeds.
			retVal_id = db.insertOrThrow(TABLE_MESSAGE, null, values);
			if(retVal!=null)
			 MAAttachmentTable.addRecord(db,convID,retVal, time + "", sender, fromUserName,messageAckStatus);

		}
		catch(SQLiteConstraintException e)
		{
			Log.d(TAG,"Error in Message adding");
			// A conflicting row is rewritten in place by id. The attachment is then updated rather
			// than added.
			retVal_id = updateRecord(db, convID, data, id, sender, type, platform, time, fromUserName, retVal,messageAckStatus,messageAckType,haveIAcked,crypto, externalUserName, integrationUrl, subType,workflowParticipantsCount);
			Log.d(TAG,"Message updated "+retVal_id);
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error in Message adding", e);
			// -1 matches what SQLiteDatabase.insert reports on failure.
			retVal_id = -1;
		}
		return retVal_id;

	}
	/**
	 * Rewrites every column except id, matching on id only, not on conversation. Unlike addRecord,
	 * it writes the attachment before encrypting the data, and it lets exceptions from the
	 * attachment call or from update reach the caller.
	 */
	public static long updateRecord(SQLiteDatabase db,String convID, byte[] data,String id,String sender,String type,String platform,long time,String fromUserName,MFile retVal,int messageAckStatus,int messageAckType,boolean haveIAcked,Crypto crypto, String externalUserName, String integrationUrl, String subType,int workflowParticipantsCount)
	{
		ContentValues values = new ContentValues();
		
		values.put(COLUMN_SENDER, sender);
		values.put(COLUMN_CONV_ID, convID);
		values.put(COLUMN_TYPE, type);
		values.put(COLUMN_PLATFORM, platform);
		values.put(COLUMN_TIME, time);
		values.put(COLUMN_FROM_USER_NAME, fromUserName);
		values.put(COLUMN_MESSAGE_ACK_TYPE, messageAckType);
		values.put("external_title", externalUserName);
		values.put("message_sub_type", subType);		
		values.put("integration_url", integrationUrl);
		values.put("have_i_acked", haveIAcked ? 1 : 0);
		values.put("workflow_participants_count", workflowParticipantsCount);

		values.put(COLUMN_ACK, messageAckStatus);
		
		if(retVal != null)
		{
			if(retVal.id==null || retVal.id.equals(""))
				retVal.id = CommonHelpers.buildId(CommonHelpers.newBuilder(""));
			values.put(COLUMN_ATTACHMENT_ID, retVal.id);
			MAAttachmentTable.updateRecord(db,convID,retVal, time + "", sender, fromUserName,messageAckStatus);
		}
		else
			values.put(COLUMN_ATTACHMENT_ID, "");
			
		boolean encrypted = true;
		try
		{
			values.put(COLUMN_DATA,crypto.dbEncrypt(data));
		}
		catch (InvalidKeyException e)
		{
			encrypted = false;
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			encrypted = false;
			e.printStackTrace();
		}
		catch (NoSuchPaddingException e)
		{
			encrypted = false;
			e.printStackTrace();
		}
		catch (IllegalBlockSizeException e)
		{
			encrypted = false;
			e.printStackTrace();
		}
		catch (BadPaddingException e)
		{
			encrypted = false;
			e.printStackTrace();
		}
		catch (InvalidAlgorithmParameterException e)
		{
			encrypted = false;
			e.printStackTrace();
		}
		
		if(!encrypted)
			values.put(COLUMN_DATA, new String(data));
		
		// Returns the number of rows changed, which is 0 when no row has this id.
		return db.update(TABLE_MESSAGE, values, COLUMN_ID+"=?", new String[]{String.valueOf(id)});
	}

	/**
	 * When lastMessageTime is 0, returns every stored message of the conversation. Otherwise it
	 * returns at most fetchOldMessagecont messages with time strictly below it. For example,
	 * lastMessageTime 1000 yields up to 10 rows with time < 1000. Both queries sort newest first,
	 * and rows removed by the ack rules are deleted from the database as well as skipped.
	 */
	public static ArrayList<EngageMMessage> loadMessages(SQLiteDatabase db,String convID,Crypto crypto,long lastMessageTime,Context context)
	{   
		// Loaded once before the loop, so each row resolves its attachment with a map lookup keyed
		// by attachment id.
		HashMap<String, MFile> attachmentMap = MAAttachmentTable.loadAttachments(db,convID,context);

		ArrayList<EngageMMessage> dbMessages = new ArrayList<EngageMMessage>();

		Cursor	messageCursor = db.query(TABLE_MESSAGE, new String[]{"count(*)"}, null, null, null, null, null);
		messageCursor.moveToFirst();
		messageCursor.getInt(0);
		
		messageCursor.close();
		
		if(lastMessageTime != 0)
			messageCursor = db.query(TABLE_MESSAGE,new String[]{COLUMN_SENDER,COLUMN_ID,COLUMN_CONV_ID,COLUMN_DATA,COLUMN_TYPE,COLUMN_PLATFORM,COLUMN_TIME,COLUMN_FROM_USER_NAME,COLUMN_ATTACHMENT_ID,COLUMN_ACK,COLUMN_MESSAGE_ACK_TYPE,COLUMN_HAVE_I_ACKED,COLUMN_EXTERNAL_NAME, COLUMN_INTEGRATION_URL, COLUMN_SUB_TYPE, COLUMN_ACK_COUNT}, COLUMN_CONV_ID+"=? AND "+ COLUMN_TIME +" < ? ORDER BY "+COLUMN_TIME+" DESC" + " LIMIT "  + fetchOldMessagecont, new String[]{String.valueOf(convID), String.valueOf(lastMessageTime)}, null, null, null, null);
		else
			messageCursor = db.query(TABLE_MESSAGE,new String[]{COLUMN_SENDER,COLUMN_ID,COLUMN_CONV_ID,COLUMN_DATA,COLUMN_TYPE,COLUMN_PLATFORM,COLUMN_TIME,COLUMN_FROM_USER_NAME,COLUMN_ATTACHMENT_ID,COLUMN_ACK,COLUMN_MESSAGE_ACK_TYPE,COLUMN_HAVE_I_ACKED,COLUMN_EXTERNAL_NAME, COLUMN_INTEGRATION_URL, COLUMN_SUB_TYPE, COLUMN_ACK_COUNT}, COLUMN_CONV_ID+"=?"+ "ORDER BY "+COLUMN_TIME+" DESC ", new String[]{String.valueOf(convID)}, null, null, null, null);

		// May be null when the conversation is not in the cache. The participant-count rule below
		// is then skipped, and the message's conv field stays unset.
		MConversation convLite = MAConversationCache.getInstance().master.get(convID);
		
		if(messageCursor!=null)
		{
			if(messageCursor.getCount() > 0)
			{
				messageCursor.moveToFirst();
				do	
				{		    		
					String retrieved_sender		=	messageCursor.getString(messageCursor.getColumnIndex(COLUMN_SENDER));
					String retrieved_id			=	messageCursor.getString(messageCursor.getColumnIndex(COLUMN_ID));
					String retrieved_type		=	messageCursor.getString(messageCursor.getColumnIndex(COLUMN_TYPE));
					String retrieved_platform	=	messageCursor.getString(messageCursor.getColumnIndex(COLUMN_PLATFORM));
					long   retrieved_time		=	messageCursor.getLong(messageCursor.getColumnIndex(COLUMN_TIME));
					final String retrieved_fromUserName	=	messageCursor.getString(messageCursor.getColumnIndex(COLUMN_FROM_USER_NAME));
					String retrieved_attID = messageCursor.getString(messageCursor.getColumnIndex(COLUMN_ATTACHMENT_ID));
					String integrationUrl 		=   messageCursor.getString(messageCursor.getColumnIndex(MAMessagesTable.COLUMN_INTEGRATION_URL));
					String externalUserName 	=   messageCursor.getString(messageCursor.getColumnIndex(MAMessagesTable.COLUMN_EXTERNAL_NAME));
					String subType 				=   messageCursor.getString(messageCursor.getColumnIndex(MAMessagesTable.COLUMN_SUB_TYPE));
					int workflowParticipantsCount 	= 	messageCursor.getInt(messageCursor.getColumnIndex(MAMessagesTable.COLUMN_ACK_COUNT));


					int messageAckStatus			=	messageCursor.getInt(messageCursor.getColumnIndex(COLUMN_ACK));
					int messageAckType				=	messageCursor.getInt(messageCursor.getColumnIndex(COLUMN_MESSAGE_ACK_TYPE));
					int haveIAcked					=	messageCursor.getInt(messageCursor.getColumnIndex(COLUMN_HAVE_I_ACKED));

					
					boolean completeMessageDelete=false;
					// Example: in a group whose memberTotalCount is 5, a message with ack type 3
					// is deleted once its stored participant count equals 5. In a one-to-one
					// conversation, it is deleted once the count equals 1.
					if(messageAckStatus==0 || messageAckStatus==4 || messageAckStatus==1)
						completeMessageDelete = true;
					else if (convLite!=null && messageAckType==3 && ((convLite.isGroup && workflowParticipantsCount == convLite.memberTotalCount) || (!convLite.isGroup && workflowParticipantsCount==1)))
						completeMessageDelete = true;
					
					if(completeMessageDelete)
					{
						// The row and its attachments are deleted while the cursor is still open.
						// Because this is a do-while, continue jumps to moveToNext, so iteration
						// proceeds normally.
						MAMessagesTable.deleteRecord(db,convID, retrieved_id);
						continue;
					}
					
					
					String retrieved_data		=	"";
					
					boolean decrypted = true;
					try
					{
						// Unlike the writers, this also catches any other Exception, so every
						// decryption failure falls back to the raw column.
						retrieved_data				=	crypto.dbDecrypt(messageCursor.getString(messageCursor.getColumnIndex(MAMessagesTable.COLUMN_DATA)));
					}
					catch (InvalidKeyException e)
					{
						decrypted = false;
						e.printStackTrace();
					}
					catch (NoSuchAlgorithmException e)
					{
						decrypted = false;				
						e.printStackTrace();
					}
					catch (NoSuchPaddingException e)
					{
						decrypted = false;				
						e.printStackTrace();
					}
					catch (IllegalBlockSizeException e)
					{
						decrypted = false;				
						e.printStackTrace();
					}
					catch (BadPaddingException e)
					{
						decrypted = false;				
						e.printStackTrace();
					}
					catch (InvalidAlgorithmParameterException e)
					{
						decrypted = false;				
						e.printStackTrace();
					}catch (Exception e)
					{
						decrypted = false;
						e.printStackTrace();
					}

					if(decrypted==false)
						retrieved_data	= messageCursor.getString(messageCursor.getColumnIndex(MAMessagesTable.COLUMN_DATA));

					EngageMMessage mmessage=null;
					
		    		// The type and platform columns must hold decimal text in the byte range
		    		// -128..127. Otherwise Byte.parseByte throws, and the whole load stops with
		    		// that exception.
		    		mmessage=new EngageMMessage(retrieved_sender, retrieved_id, retrieved_data.getBytes(), Byte.parseByte(retrieved_type), Byte.parseByte(retrieved_platform),retrieved_time,retrieved_fromUserName);
		    	
			    	mmessage.ackStatus = messageAckStatus;
			    	mmessage.messageAckType = messageAckType;
			    	
			    	// An IntegrationMessage is attached only when both the external name and the
			    	// URL are non-empty.
			    	if(externalUserName.length()!=0 && integrationUrl.length()!=0) {
			    		final IntegrationMessage message = new IntegrationMessage();
			    		message.externalUserName = externalUserName;
			    		message.integrationUrl = integrationUrl;
			    		mmessage.integrationMessage = message;
			    	}
			    
					// If parsing fails, the exception is printed and subType keeps whatever value
					// EngageMMessage gave it.
					try	{
						mmessage.subType =  Byte.valueOf(subType);
					} catch (Exception e)
					{
						e.printStackTrace();
					}

					mmessage.haveIAcked = haveIAcked ==1;
					mmessage.messageAckCount = workflowParticipantsCount;
					
					// A message sent by Engage.felixId with any non-zero ack type is shown as
					// acked, whatever the stored flag says.
					if(mmessage.messageAckType != 0 && retrieved_sender.equals(Engage.felixId))
						mmessage.haveIAcked = true;
					
					MFile messageAttachment=null;
					// An empty att_id, or an id with no entry in the map, leaves the message with
					// a normal bubble type.
					if(!retrieved_attID.equals("") )
						messageAttachment = attachmentMap.get(retrieved_attID);
					
					if(messageAttachment!=null)
					{
						mmessage.mfile=messageAttachment;
						UiUtility.setAttachmentBubbleType(mmessage);	
					}
					else			
						UiUtility.setNormalMessageBubbleType(mmessage);
					
					if( convLite != null )
						mmessage.conv=convLite;

					mmessage.isDataStoredInDB = 1;
					dbMessages.add(mmessage);
					
				}while(messageCursor.moveToNext());

			}
			
			messageCursor.close();

		}


		return dbMessages;
	}

	/**
	 * Removes one message, matched by both conversation and id, then its attachments.
	 */
	public static void deleteRecord(SQLiteDatabase db,String convID, String id)
	{
		db.delete(TABLE_MESSAGE, COLUMN_CONV_ID+"=? AND "+COLUMN_ID+"=?", new String[]{String.valueOf(convID), String.valueOf(id)});
		MAAttachmentTable.deleteAttachments(db, convID, id);
	}

	/**
	 * Takes a comma-separated id list whose items may be quoted, and binds each id as a parameter.
	 * Example: conv "c" with input "'a1', \"b2\", ,c3" gives args [c, a1, b2, c3] and the clause
	 * "in ( ?,?,? )", because blank items are skipped. args[0] is the conversation id, so the
	 * attachment loop starts at index 1.
	 */
	public static void deleteDeletedMessageRecord(SQLiteDatabase db,String convID, String idsOfDeleteMessages)
	{
		ArrayList<Object> args = new ArrayList<Object>();
		args.add(String.valueOf(convID));
		StringBuilder placeholders = new StringBuilder();
		if(idsOfDeleteMessages != null)
		{
			for(String part : idsOfDeleteMessages.split(","))
			{
				String messageId = unquoteId(part.trim());
				if(messageId.length() == 0)
					continue;
				if(placeholders.length() > 0)
					placeholders.append(",");
				placeholders.append("?");
				args.add(messageId);
			}
		}
		db.execSQL(new StringBuilder("DELETE FROM "+MAMessagesTable.TABLE_MESSAGE+" WHERE "+COLUMN_CONV_ID+"=? AND "+COLUMN_ID+" in ( ").append(placeholders).append(" )").toString(), args.toArray());
		for(int i = 1; i < args.size(); i++)
			MAAttachmentTable.deleteAttachments(db, convID, (String) args.get(i));
	}

	/**
	 * Strips one matching pair of single or double quotes and collapses doubled inner quotes.
	 * Example: 'it''s' becomes it's. Values shorter than 2 characters, or with unmatched ends such
	 * as 'ab", come back unchanged.
	 */
	private static String unquoteId(String value)
	{
		if(value.length() >= 2)
		{
			char first = value.charAt(0);
			char last = value.charAt(value.length() - 1);
			if((first == '\'' || first == '"') && first == last)
			{
				String quote = String.valueOf(first);
				return value.substring(1, value.length() - 1).replace(quote + quote, quote);
			}
		}
		return value;
	}

	/**
	 * Clears every message of one conversation, then that conversation's attachments.
	 */
	public static void deleteRecord(SQLiteDatabase db,String convID)
	{
		db.execSQL("DELETE FROM "+MAMessagesTable.TABLE_MESSAGE+" WHERE "+COLUMN_CONV_ID+"=?", new Object[]{String.valueOf(convID)});
		MAAttachmentTable.deleteAttachments(db, convID); 
	}
	
	/**
	 * Empties the whole message table, then asks the attachment table to clear itself too.
	 */
	public static void deleteRecord(SQLiteDatabase db)
	{
		db.execSQL("DELETE FROM "+MAMessagesTable.TABLE_MESSAGE);
		MAAttachmentTable.deleteAttachments(db);		
	}

	/**
	 * Finds the attachment id for the message with this conversation and id, then passes the
	 * caller's values to MAAttachmentTable for that attachment. Exceptions inside the try are
	 * printed, not rethrown.
	 */
	public static void getAttachmentIDAndUpdateAttachmentPreviewURL(SQLiteDatabase db,String convID,String id,ContentValues values)
	{
		Log.d(TAG, "Update Attachment Preview Url BEGIN");
		Cursor cursor = null;
		try { 
			cursor = db.query(TABLE_MESSAGE, new String[]{COLUMN_ATTACHMENT_ID}, COLUMN_CONV_ID+"=? AND "+COLUMN_ID+"=?", new String[]{String.valueOf(convID), String.valueOf(id)}, null, null, null, null);
			if(cursor!=null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				do
				{
					String attachmentID = cursor.getString(cursor.getColumnIndex(COLUMN_ATTACHMENT_ID));
					Log.d(TAG, "attachmentID"+attachmentID);
					MAAttachmentTable.updateAttachmentVideoPreviewUrl(db,convID, attachmentID, values);
				}while(cursor.moveToNext());
			}
			Log.d(TAG, "Update Attachment Preview Url END");

		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			cursor.close();
		}
	}
	
	/**
	 * Writes whatever columns the caller placed in values to the single message matching both
	 * conversation and id.
	 */
	public static void updateAckCountOrSelfAck(SQLiteDatabase db, String convID, String mmessageID,ContentValues values)
	{
		db.update(TABLE_MESSAGE, values, COLUMN_CONV_ID+"=? AND "+COLUMN_ID+"=?", new String[]{String.valueOf(convID), String.valueOf(mmessageID)});
	}
	/**
	 * Deletes the message and its attachments only if a stored row with this id has ack type 3.
	 * Otherwise it leaves the database untouched.
	 */
	public static void checkforDeleteTypeMessage(SQLiteDatabase db, String conversationId, String mmessageID)
	{
		String[] column = {"count(*)"};
		
		StringBuilder clause = new StringBuilder();
		clause.append(COLUMN_CONV_ID).append("=? AND ").append(COLUMN_ID)
		.append("=? AND ").append(COLUMN_MESSAGE_ACK_TYPE).append("='").append(3).append("'");
		
		Cursor cursor = db.query(TABLE_MESSAGE, column, clause.toString(), new String[]{String.valueOf(conversationId), String.valueOf(mmessageID)}, null, null, null, null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		if(count!=0) { 
			//If there is Delete Message type present in database then delete all its details.
			MAMessagesTable.deleteRecord(db, conversationId, mmessageID);
			MAAttachmentTable.deleteAttachments(db, conversationId, mmessageID);
		}
	}
	
	/**
	 * Deletes the conversation's messages except those with ack status 4, 0 or 1, then makes the
	 * matching call on the attachment table.
	 */
	public static void deleteRecordWithoutFailedMessages(SQLiteDatabase db, String convID)
	{
		db.delete(TABLE_MESSAGE, COLUMN_CONV_ID+"=? AND ("+COLUMN_ACK+" NOT IN (4, 0, 1))", new String[]{String.valueOf(convID)});
		MAAttachmentTable.deleteAttachmentsWithoutFailedMessages(db, convID);
	}
}
