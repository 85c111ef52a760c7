package com.ms.engage.Cache;

import app.text.CommonHelpers;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.room.MARecentDatabase;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MTypingIndicator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MAConversationCache {
	
	public static final String TAG = "MAConversationCache";
	public static Hashtable<String,MConversation> master = new Hashtable<String,MConversation>(); //<conv_id,conversation>
	public static MModelVector<MConversation> convList = new MModelVector<MConversation>(); //<conv >
	public static int convUnreadCount = 0;
	public static Hashtable<String,Integer> colorTable = new Hashtable<String,Integer>(); //<sender id,color>
	public static Hashtable<String,ArrayList<EngageMMessage>> importantMessages = new Hashtable<>();
	
	public static boolean isConvCacheStale = false;
	public static MModelVector<MConversation> unreadConvList = new MModelVector<MConversation>(); //<conv>unread
	public static MModelVector<MConversation> unreadImportnatConvList = new MModelVector<MConversation>(); //<important conv>unread
	public static MModelVector<MConversation> importnatConvList = new MModelVector<MConversation>(); //<important conv>
	public static MModelVector<MConversation> pinnedConvList = new MModelVector<MConversation>(); //<conv>
	public static MModelVector<MConversation> activeConvList = new MModelVector<MConversation>(); //<conv >

	protected static MAConversationCache _instance;

	public MAConversationCache() {}


	public void addMessagesToConversation(HashMap recvMessageList,
			boolean bMoreHistory) {
		Log.d(TAG, "addMessagesToConversation() :: BEGIN ");
		String convId = (String)recvMessageList.get("team_id");
		MConversation conv = this.getConversationFromMaster(convId);
		ArrayList<EngageMMessage> list = (ArrayList<EngageMMessage>) recvMessageList.get("CHAT_MESSAGE_LIST");
		ArrayList<MMessage> sortMessage = new ArrayList<>();
		
		if (conv != null && list != null) {
			EngageMMessage message = null;
			boolean isProfileImageSet = false;
			for (int i=0,count=list.size(); i<count; i++ ) {
				message = list.get(i);
				
		    	if (!MAConversationCache.colorTable.containsKey(message.sender)) {
		    		this.assignSenderColor(message.sender);
		    	}
		    	
		    	message.conv = conv;
				Log.d(TAG, "addMessagesToConversation() :: msg + ack : "+(new String(message.data))+" "+message.ackStatus);
				if (bMoreHistory) {
					sortMessage.add(message);
				}else{
		    	    boolean isAdded = conv.addMessage(message);
		    	    if(!isAdded){
		    	    	EngageMMessage replaceItem =  (EngageMMessage) conv.getMessageById(message.id);
		    	    	replaceItem.merge(message);
		    	    }
				}
				
		    	if (!isProfileImageSet) {
		    		if (message.sender != null && !message.sender.equals(Engage.felixId)) {
			    		if (message.senderImageUrl != null && message.senderImageUrl.length()>0 && !conv.isGroup) {
			    			conv.profileImageUrl = message.senderImageUrl;
			    			isProfileImageSet = true;
			    		}
		    		}
		    	}
			}
			if (bMoreHistory) {
				conv.convers.addAll(0, sortMessage);
			}else{
				Vector<MMessage> oldMessages = conv.convers;
				MModelVector<MMessage> upMessages = new MModelVector<MMessage>();
				for ( int j = 0, jcount = oldMessages.size(); j < jcount; j++ ) {
					EngageMMessage msg = (EngageMMessage) oldMessages.get(j);
					if (!(("" + msg.sender).equalsIgnoreCase(Engage.felixId) && (msg.ackStatus==0 || msg.ackStatus==4 || msg.ackStatus==1))) {
						// drop messages missing from the received list, except timed messages from others still counting down
						if (!list.contains(msg) && !(msg.messageAckType==3 && msg.countDownTime>0 && !("" + msg.sender).equalsIgnoreCase(Engage.felixId ) && msg.countDownTime != 121000L)) {
							if(msg.mfile!=null){
				                DocsCache.masterDocsList.remove(msg.mfile.id);
							}
				        	continue;
						}
			        }
					upMessages.add(msg);
				}
				conv.convers = upMessages;
			}
		    this.sortChatMessagesByUpdatedTime(conv.convers);
		}
		Log.d(TAG, "addMessagesToConversation() :: END ");
	}
	
	public EngageMMessage addTypingTextToConversation(HashMap recvMessageTextList,Context context)
	{
		String convId = (String)recvMessageTextList.get("to");
		String fromId = (String)recvMessageTextList.get("from");
		if (fromId != null && fromId.equals(Engage.felixId)) {
		    return null;
		}
		MConversation conv = this.getConversationFromMaster(convId);
		EngageMMessage message = null;

		if(conv!=null && !conv.isGroup){
			conv.isHyperRealComing = true;
			String typingText = (String)recvMessageTextList.get("body");
			typingText = Utility.decodeTags(typingText);
			HashMap<String, Object> emogen =  new HashMap <String, Object>();

			try {
			      JSONTokener tokener = new JSONTokener(typingText);
			      JSONObject resultModelObject = (JSONObject)tokener.nextValue();

			      emogen.put("to", resultModelObject.getString("to"));
			      emogen.put("from", resultModelObject.getString("from"));
			      emogen.put("changeset", resultModelObject.getString("changeset"));
			      emogen.put("rev", resultModelObject.getString("rev"));
			      emogen.put("type", resultModelObject.getString("type"));
			      if (resultModelObject.has("delete")) {
			    	  emogen.put("delete", resultModelObject.getString("delete"));
			      }
			    } catch (JSONException jsonEx) {
			      jsonEx.printStackTrace();
			    }
			typingText = Utility.decodeTags((String)emogen.get("changeset"));

			if (conv.typingString!=null && conv.typingString.trim().length()>0) {

				int end = Integer.parseInt((String)emogen.get("from"));
				int begin = Integer.parseInt((String)emogen.get("to"));
				String userTypingEditType = (String)emogen.get("type");

				String convTypingString = conv.typingString;
				if (convTypingString == null) {
					convTypingString = "";
				}
				String middleString = "";
				if (userTypingEditType.equalsIgnoreCase("a")) {
					middleString = "";

					if ((end > 0) && (end <= convTypingString.length())) {
						String preString = convTypingString.substring(0, end);

						middleString = middleString.concat(preString).concat("");
					}

					if (end > convTypingString.length()) {

						int extraspace = end - convTypingString.length();
						if ((extraspace > 0) && ((end - extraspace) <= convTypingString.length())) {
							String preString = convTypingString.substring(0);

							middleString = middleString.concat(preString).concat("");
						}
						for (int i = 0; i < extraspace; i++) {

							middleString = middleString.concat(" ");
						}
					}

					middleString = middleString.concat(typingText);

					if (end < convTypingString.length()) {
						String postString = convTypingString.substring(end);
						middleString = middleString.concat(postString);
					}

					typingText = middleString;
				}else if((userTypingEditType.equalsIgnoreCase("d")) && end <= (conv.typingString.length())){
					if ((begin > 0)) {

						if(begin < convTypingString.length())
						{
							String preString = convTypingString.substring(0, begin);

							middleString = middleString.concat(preString).concat("");
						}
						else
						{
							middleString = middleString.concat(convTypingString);
						}
					}

					typingText = middleString;

					if (end < convTypingString.length()) {
						String postString = convTypingString.substring(end);
						middleString = middleString.concat(postString);
					}
					typingText = middleString;
				}
				else if (userTypingEditType.equalsIgnoreCase("r")) {
					int delcount = Integer.parseInt((String)emogen.get("delete"));

					middleString = "";

					StringBuffer sb = new StringBuffer(convTypingString);

					if (end + delcount <= convTypingString.length())
						sb.delete(end, end+delcount);
					if (end <= convTypingString.length())
						sb.insert(end, typingText);
					middleString = sb.toString();

					typingText = middleString;
				} else {
					typingText = "";
				}
			}
			conv.typingString = typingText;

			if (conv.typingString!=null && conv.typingString.trim().length()>0) {	
				
				String imageURL = null;
				EngageUser user = this.getColleagueFromId(fromId);
				if (user != null) {
					imageURL = user.imageUrl;
				}
				MTypingIndicator indicator = new MTypingIndicator(10001,imageURL);
				conv.typingTable.put(fromId, indicator);
			}
			message = new EngageMMessage(
					fromId,
			        CommonHelpers.appendCurrentTime(new StringBuilder()),
			        conv.typingString.getBytes(),
			        (byte) 11,
			        (byte) 0,
			        System.currentTimeMillis(),
			        ""
					);
		}
		
		return message;
	}	

	private void saveConversationToDB(Context context,MConversation conv){
		SQLiteDatabase db = null;
		try
		{
			DBManager manager = new DBManager(context);
			db = manager.getWritableDatabase();
			MAConversationTable.addRecord(db,conv);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(db != null)
				db.close();
		}
	}
	
	protected EngageUser getColleagueFromConversationId(String conversationId) {
		return MAColleaguesCache.getUserFromConvID(conversationId);
	}

	protected EngageUser getColleagueFromEmailId(String emailId) {
		return MAColleaguesCache.getInstance().getColleagueFromEmailID(emailId);
	}

	protected EngageUser getColleagueFromId(String convId) {
		return MAColleaguesCache.getInstance().getColleagueFromID(convId);
	}

	public MConversation getConversation(String convId) {
		for (int i = 0; i < convList.size(); i++) {
			MConversation conv = convList.get(i);
			if (conv != null && conv.id != null && conv.id.equals(convId)) {
				return conv;
			}
		}
		return null;
	}

	public MConversation getConversationFromMaster(String convId) {
		if (convId != null) {
			if (MAConversationCache.master != null && MAConversationCache.master.size() > 0 && MAConversationCache.master.containsKey(convId)) {
				return MAConversationCache.master.get(convId);
			}
		}
		return null;
	}

	protected String getRemovedString(Context c) {
		return c.getString(R.string.removed_str);
	}

	protected MConversation getTeamConversation(String convId) {
		return MATeamsCache.getInstance().getTeam(convId);
	}

	protected Project getTeamFromId(String convId) {
		return MATeamsCache.getInstance().getTeam(convId);
	}

	private void assignSenderColor(String userId) {
		final int colorId = UiUtility.getNextColor();
		int color = ContextCompat.getColor(PushService.getPushService().getApplicationContext(), colorId);
		MAConversationCache.colorTable.put(userId, color);

	}

	public static void clearConversationCacheServerData(ArrayList conversationMessageList,MModelVector<MConversation> conversationList){

		MModelVector<MConversation>  clearingList = new MModelVector<>();
		clearingList.addAll(conversationList);
		for (int k = 0, count2 = clearingList.size(); k < count2; k++) {
            MConversation clearConv = clearingList.get(k);
            boolean isExist = false;
			for (int i = 0, count = conversationMessageList.size(); i < count; i++) {
				 MModel newConv = (MConversation) conversationMessageList.get(i);
				if(clearConv.id.equals(newConv.id)){
					isExist = true;
					break;
				}
			}
			EngageMMessage lastMessage = (EngageMMessage) clearConv.lastMessage;
			if(lastMessage !=null && (lastMessage.ackStatus == 0 || lastMessage.ackStatus == 4 || lastMessage.ackStatus == 1)){
				isExist  = true;
			}
			if(!isExist && !clearConv.isOpen ){
				Utility.deleteOCConv(PushService.getPushService().getApplicationContext(), clearConv.id);
				clearConv.convers.clear();
			}
		}
	}

	public static MAConversationCache getInstance() {
		if (_instance == null) {
			_instance = new MAConversationCache();
		}
		return _instance;
	}

	public static ArrayList<MConversation> getStoreList(){
		ArrayList<MConversation> tempList = new ArrayList<MConversation>();
		tempList.addAll(pinnedConvList);
		tempList.addAll(activeConvList);

		return tempList;
	}

	public static Hashtable<String, EngageMMessage> getUnackedMessages() {
		Hashtable<String,EngageMMessage> tmpTable = new Hashtable<String,EngageMMessage>();
		
		for (MConversation currConversation : MAConversationCache.convList) {
			if (!currConversation.isGroup && currConversation.isOpen) {
				for (int i=currConversation.convers.size()-1;i>=0;i--) {
					EngageMMessage currMessage = (EngageMMessage) currConversation.convers.get(i);
					// stop at the newest acknowledged message
					if (currMessage.ackStatus == 3 || currMessage.ackStatus == 1) {
						break;
					}
					tmpTable.put(currMessage.id, currMessage);
				}
			}
		}
		
		return tmpTable;
	}


	public static void markConversationsStale() {
		int i=0,count;
		if (MAConversationCache.convList != null && MAConversationCache.convList.size()>0) {
			count = MAConversationCache.convList.size();
			for (i=0;i<count;i++) {
				(MAConversationCache.convList.get(i)).isDataStale = true;
			}
		}
		
		
		if ( MAConversationCache.importnatConvList != null && MAConversationCache.importnatConvList.size()>0) {
			count = MAConversationCache.importnatConvList.size();
			for (i=0;i<count;i++) {
				(MAConversationCache.importnatConvList.get(i)).isDataStale = true;
			}
		}
		
	}
	
	public static void sortChatMessagesByUpdatedTime(Vector<MMessage> conv){
		try {
			Cache.ChatMessageTimeComparer comp = Cache.getInstance().new ChatMessageTimeComparer();
			Collections.sort(conv, comp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateAckTranscationsWithConversationId(String convId, int ackStatus) {

		if ((convId != null) && (MAConversationCache.master.containsKey(convId))) {
			if (ackStatus==3 && MAConversationCache.master.get(convId).isUnread) {
				MAConversationCache.master.get(convId).isUnread = false;
				MAConversationCache.getInstance().unreadConvList.remove(convId);

				MAConversationCache.getInstance().unreadImportnatConvList.remove(convId);
			}

			MAConversationCache.getInstance().markAllAsRead(convId);
		}
	}

	public void DBClearForMessages(HashMap eachTeamMessage){
		try{
			Log.d(TAG, "DBClearForMessages-----BEGIN ");
			String convId = (String)eachTeamMessage.get("team_id");
			MConversation conv =  this.getConversationFromMaster(convId);
			if(conv!=null){
				Vector<MMessage> messagesList = conv.convers;
				ArrayList<EngageMMessage> clearingAllMessageFromDB = (ArrayList<EngageMMessage>) eachTeamMessage.get("CHAT_MESSAGE_LIST");
				boolean isMessageExist = false;
				int maxCount = 10,count=0;
				for (int i= messagesList.size()-1; i>=0; i--) {
					if(count == maxCount){
						break;
					}
					EngageMMessage temp = (EngageMMessage) messagesList.get(i);
					for (int j = 0, size1 = clearingAllMessageFromDB.size(); j < size1; j++) {
						EngageMMessage msg = clearingAllMessageFromDB.get(j);
						if (temp.id.equals(msg.id)) {
							isMessageExist = true;
							break;
						}
					}
					count++;
					if(isMessageExist){
						break;
					}
				}
				if(!isMessageExist){
					cleanMessagesFromDB(conv);
					this.localCacheCleanUpForConversation(conv);
					Log.d(TAG, "message is not match..clear messages"+conv.convers.size());
				}
				
				maxCount = 10;
				count=0;
				for ( int i= messagesList.size()-1;i>=0;i--) {
					if(count == maxCount){
						break;
					}
					EngageMMessage msg = (EngageMMessage)messagesList.get(i);
					if(msg.sender.equalsIgnoreCase(Engage.felixId) && msg.messageAckType==3 && ((conv.isGroup && msg.messageAckCount==conv.memberTotalCount) || (!conv.isGroup && msg.messageAckCount==1))){
						Service service = PushService.getPushService();
						if(service != null){
							Utility.deleteSingleMessagesFromDB(convId,service.getApplicationContext(),msg.id);
							msg.isDeleted = true;
							conv.convers.remove(msg.id);
						}
					}
					count++;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		Log.d(TAG, "DBClearForMessages-----END");
	}

	public MConversation addChat(String conversationId,String[] members,Context context, boolean saveToPersistentStorage,boolean atFront,String convName) {
		Log.d(TAG, "addChat() :: BEGIN "+members);
	    MConversation conv = null;
		if ((members!=null) && (members.length<=2)) {
			conv = new SingleUserConversation(conversationId,convName);
		}else {
			conv = new MConversation(conversationId,convName,0);
		}
		conv = this.addChatMembers(conv, members);
		if (conv != null) {
			conv.isDataStale = false;
			if (atFront) {
				this.addConversationAtPosition(conv, context, saveToPersistentStorage);
			}else{
				this.addConversation(conv, context, saveToPersistentStorage);
			}
		}
		Log.d(TAG, "addChat() :: END ");
		return conv;
	}

	public MConversation addChatMembers(MConversation conv,String[] members) {
		EngageUser user = null;
		String memeberId = null;
		if (members != null) {
			for (int i=0;i<members.length;i++) {
				memeberId = members[i];
				
				user = this.getColleagueFromId(memeberId);
				
				if (user == null && memeberId != null && memeberId.equals(Engage.felixId)) {
					user = Engage.myUser;
				}
				if (user == null) {
					user = this.getColleagueFromEmailId(conv.name);
					if(user == null ){
						user = new EngageUser(memeberId,conv.name);	
					}else {
						this.removeColleagueFromMaster(user.id);
						user.id = memeberId;
					}
					user.isDetailsAvailable = false;
					user.presence = 2;
					user.presenceStr = "Offline";
					this.addColleagueToMaster(user);
				}
				if ((user!=null) && (user.id!=null)) {
					if (members.length == 2) {
						if (!(user.id).equalsIgnoreCase(Engage.felixId)) {
							user.conversationId = conv.id;
							conv.name = user.name;
							if (user.imageUrl!=null) {
								conv.profileImageUrl = user.imageUrl;
								conv.hasDefaultPhoto = Utility.isDefaultPhoto(conv.profileImageUrl);
								conv.bgColor = user.bgColor;
							}
						}
					}else {
						user.conversationId = conv.id;
						conv.name = user.name;
						if (user.imageUrl!=null) {
							conv.profileImageUrl = user.imageUrl;
							conv.hasDefaultPhoto = Utility.isDefaultPhoto(conv.profileImageUrl);
							conv.bgColor = user.bgColor;
						}
					}
				}
				
				MMember newMember = new MMember(""+i, user, 0, 0, "", (byte) 0, false, (byte) 0);
				conv.addMember(newMember);
			}
		}
		
		return conv;
	}

	protected void addColleagueToMaster(EngageUser user) {
		if ((user!=null)&&(user.id!=null)) {
			MAColleaguesCache.master.put(user.id, user);
		}
	}

	public MConversation addConversation(MConversation conv,Context context, boolean saveToPersistentStorage) {
//		if this conversation already exists, then we need to merge the new data with the old data,
//		not replace, because the new data may not have all the information
		MConversation existingConv = null;
		if (master.containsKey(conv.id)) {
			existingConv = master.get(conv.id);
			existingConv.merge(conv);
			conv = existingConv;
		}else{
			boolean mergedBool = false;
			if (conv.isGroup) {
				mergedBool = this.mergeTeamConversation(conv);
				if (mergedBool) {
					conv = this.getTeamConversation(conv.id);
				}else {
					this.addTeamConversation(conv);
				}
			}
			master.put(conv.id, conv);
			if(!Utility.isServerVersion15_5(context)){
				if (conv.hasImportantMessage == 1) {
					importnatConvList.add(conv);
					convList.remove(conv.id);
				} else {
					importnatConvList.remove(conv.id);
					convList.add(conv);
				}
				if (conv.isUnread) {
					if (conv.hasImportantMessage == 1) {
						if (!unreadImportnatConvList.contains(conv))
							unreadImportnatConvList.add(conv);
						unreadConvList.remove(conv.id);
					} else {
						if (!unreadConvList.contains(conv))
							unreadConvList.add(conv);
						importnatConvList.remove(conv.id);
					}
				}
			}
		}
		if(!Utility.isServerVersion15_5(context)){
			if (saveToPersistentStorage) this.saveConversationToDB(context,conv);
		}
		return conv;
	}

	public void addConversationAtPosition(MConversation conv,Context context, boolean saveToPersistentStorage) {
		Log.d(TAG, "addConversationAtPosition() :: BEGIN ");
		MConversation existingConv = null;
		if (master.containsKey(conv.id)) {
			existingConv = master.get(conv.id);
			existingConv.merge(conv);
			conv = existingConv;
		}else{
			boolean mergedBool = false;
			if (conv.isGroup) {
				mergedBool = this.mergeTeamConversation(conv);
				if (mergedBool) {
					conv = this.getTeamConversation(conv.id);
				}else {
					this.addTeamConversation(conv);
				}
			}
			master.put(conv.id, conv);
			if(!Utility.isServerVersion15_5(context)){
				if (conv.hasImportantMessage == 1) {
	                importnatConvList.add(0, conv);
	                convList.remove(conv.id);
				} else {
					importnatConvList.remove(conv.id);
	                convList.add(0, conv);
			    }
			}else{
				if(!activeConvList.contains(conv)){
					activeConvList.add(0,conv);
				}
			}
		}
		if(!Utility.isServerVersion15_5(context)){
			if (saveToPersistentStorage) this.saveConversationToDB(context,conv);
		}
		Log.d(TAG, "addConversationAtPosition() :: END ");
	}

	public EngageMMessage addPushedMessageToConversation(HashMap recvMessaggeHashMap,Context context) {
		EngageMMessage cmessage = null;
		String conversationId = (String)recvMessaggeHashMap.get("to");
		String sender = (String)recvMessaggeHashMap.get("from");
		MConversation conv = this.getConversationFromMaster(conversationId);
		String strImagepreference = "";
		boolean isAckRequired = false;
		int ackTypeFlag = 0;
		String animSpan = "";
		if (recvMessaggeHashMap.containsKey("anim")) {
			animSpan = (String)recvMessaggeHashMap.get("anim");
		}
				
		if (recvMessaggeHashMap.containsKey("is_ack_required")) {
			if (((String)recvMessaggeHashMap.get("is_ack_required")).equals("true") ){
				isAckRequired = true;
			}else {
				isAckRequired = false;
			}
		}
		if (recvMessaggeHashMap.containsKey("ack_type")) {
			String ackType = (String)recvMessaggeHashMap.get("ack_type");
			if (ackType.trim().length() > 0) {
				if(ackType.equalsIgnoreCase("T"))
					ackTypeFlag = 1 ;
				else if(ackType.equalsIgnoreCase("S"))
					ackTypeFlag = 2 ;
				else if(ackType.equalsIgnoreCase("D"))
					ackTypeFlag = 3 ;
				else if(ackType.equalsIgnoreCase("R"))
					ackTypeFlag = 5 ;
			}
		}
		if (recvMessaggeHashMap.containsKey("msgSubType")) {
			if (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("GIF")
					&& recvMessaggeHashMap.containsKey("body")) {
			    if (sender == null) {
			        sender = (String)recvMessaggeHashMap.get("userId");
			    }
				cmessage = new EngageMMessage(sender, (String)recvMessaggeHashMap.get("msgID"), 
						"".getBytes(), (byte) 1, Byte.parseByte("-1"), 
						Long.parseLong((String)recvMessaggeHashMap.get("msgID")), (String)recvMessaggeHashMap.get("userName") );
				cmessage.messageAckType = ackTypeFlag;
				cmessage.haveIAcked=!isAckRequired;
				if(cmessage.messageAckType!=0 && sender.equals(Engage.felixId)){
					cmessage.haveIAcked = true;
				}
				cmessage.subType = 20;
				cmessage.conv = conv;
				cmessage.data = (Utility.decodeTags((String)recvMessaggeHashMap.get("body"))).getBytes();
				cmessage.type = 0;
				cmessage.bubbleUIFileType = (Engage.myUser != null && TextUtils.equals(cmessage.sender,Engage.felixId)) ? 12 : 11;
			}else if(((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("AVC")){
				if (sender == null) {
			        sender = (String)recvMessaggeHashMap.get("userId");
			    }
			    cmessage = new EngageMMessage(sender, (String)recvMessaggeHashMap.get("msgID"), 
			    		"".getBytes(),
			                        (byte) 1, Byte.parseByte("-1"), 
			                        Long.parseLong((String)recvMessaggeHashMap.get("msgID")), (String)recvMessaggeHashMap.get("userName") );
				cmessage.messageAckType = ackTypeFlag;
				cmessage.haveIAcked=!isAckRequired;
				if(cmessage.messageAckType!=0 && sender.equals(Engage.felixId)){
					cmessage.haveIAcked = true;
				}
				cmessage.subType = 21;
				cmessage.conv = conv;
				cmessage.data = (Utility.decodeTags((String)recvMessaggeHashMap.get("body"))).getBytes();
				cmessage.type = 0;
				cmessage.bubbleUIFileType = (Engage.myUser != null && TextUtils.equals(cmessage.sender,Engage.felixId)) ? 21 : 20;
			}else if(((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("AVE")){
				if (sender == null) {
			        sender = (String)recvMessaggeHashMap.get("userId");
			    }
			    cmessage = new EngageMMessage(sender, (String)recvMessaggeHashMap.get("msgID"), 
			    		"".getBytes(),
			                        (byte) 1, Byte.parseByte("-1"), 
			                        Long.parseLong((String)recvMessaggeHashMap.get("msgID")), (String)recvMessaggeHashMap.get("userName") );
				cmessage.messageAckType = ackTypeFlag;
				cmessage.haveIAcked=!isAckRequired;
				if(cmessage.messageAckType!=0 && sender.equals(Engage.felixId)){
					cmessage.haveIAcked = true;
				}
				cmessage.subType = 22;
				cmessage.conv = conv;
				cmessage.data = (Utility.decodeTags((String)recvMessaggeHashMap.get("body"))).getBytes();
				cmessage.type = 1;
				cmessage.bubbleUIFileType = 5;
			}else if ( (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UFO")
					|| ((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("COF"))
					&& recvMessaggeHashMap.containsKey("body")) {
				// get the sender name if it is there in response - file push messages
			    if (sender == null) {
			        sender = (String)recvMessaggeHashMap.get("userId");
			    }
				cmessage = new EngageMMessage(sender, (String)recvMessaggeHashMap.get("msgID"), 
						 "".getBytes(),
		                         (byte) 1, Byte.parseByte("-1"), 
		                         Long.parseLong((String)recvMessaggeHashMap.get("msgID")), 
		                         (String)recvMessaggeHashMap.get("userName") );
				
				cmessage.messageAckType = ackTypeFlag;
				cmessage.haveIAcked=!isAckRequired;
				if(cmessage.messageAckType!=0 && sender.equals(Engage.felixId)){
					cmessage.haveIAcked = true;
				}
				if(((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UFO")){
				if (recvMessaggeHashMap.containsKey("attachmentsList")) {
				    ArrayList<HashMap<String, String>> attachmentsArrayList = (ArrayList<HashMap<String, String>>) recvMessaggeHashMap.get("attachmentsList");
				    if ( attachmentsArrayList != null && attachmentsArrayList.size()>0 ) {
				    	for(int attachCount = 0; attachCount < attachmentsArrayList.size(); attachCount++ ) {
					        HashMap<String, String> attachMap = attachmentsArrayList.get(0);
				    
	                        String attachmentId = attachMap.get("id");
	                        String previewUrl = attachMap.get("previewURL2");
	                        String attachmentSize = attachMap.get("size");
	                        String contenttypes = attachMap.get("contentType");
	                        String shortUrl = attachMap.get("shortUrl");
	                        String attachmentName_unicode = Utility.decodeUnicode(attachMap.get("fileName"));
	                        
	                        if (attachmentId != null) {
	                            MFile mfile = (MFile) DocsCache.masterDocsList.get(attachmentId);
		    					if (mfile == null) {
		    						
	                                mfile = new MFile(  attachmentId,
	                                					"" + attachmentName_unicode,
	                                                    "",
	                                                    shortUrl,
	                                                    previewUrl,
	                                                    "" + cmessage.dateTime,
	                                                    attachmentSize,
	                                                    "",
	                                                    "" + cmessage.sender,
	                                                    "",
	                                                    "",
	                                                    contenttypes,
	                                                    cmessage.fromUserName,
	                                                    "",
	                                                    "",
	                                                    "",
	                                                    "",
	                                                    "N",
	                                                    "N",
	                                                    "N","","");
	                                
	                                if (attachMap.containsKey("videoURLMobile")) {
	                                	String videoUrl = CommonHelpers.getStringFromMap( attachMap, "videoURLMobile", new StringBuilder());
			    						if ( videoUrl.length()!=0 && !videoUrl.equalsIgnoreCase("null")) {
			    							
			    							mfile.videoMobileURL = videoUrl ;
			    						}
	                                }
	                                DocsCache.masterDocsList.put(mfile.id, mfile);
		    					}
		    					cmessage.mfile = mfile;
		    					// Set the body as in the extra field 
	                            cmessage.data = Utility.decodeTags((String)recvMessaggeHashMap.get("body")).getBytes();
	                            cmessage.mLink = attachMap.get("mlink");
	                            cmessage.type = 2;
	                            recvMessaggeHashMap.put("attach_type", (byte) 2);
	                            UiUtility.setAttachmentBubbleType(cmessage);
	                        }
				    	}
				    }
				}else{
					cmessage.type = 16;
					recvMessaggeHashMap.put("attach_type", (byte) 16);
					cmessage.mLink = (String)recvMessaggeHashMap.get("mlink");
					String attachmentId = (String)recvMessaggeHashMap.get("attachmentId");
					String previewUrl = (String)recvMessaggeHashMap.get("preview_medium");
					String attachmentSize = (String)recvMessaggeHashMap.get("size");
					String contentType = (String)recvMessaggeHashMap.get("contentType");
					String downloadURL = (String)recvMessaggeHashMap.get("download_url");
					String attachmentName = (String)recvMessaggeHashMap.get("attachmentName");
					
					MFile mfile = (MFile) DocsCache.masterDocsList.get(attachmentId);
					if (mfile == null) {
						mfile = new MFile( attachmentId,
			    				"" + attachmentName,
	                            "",
	                            downloadURL,
	                            previewUrl,
	                            "" + cmessage.dateTime,
	                            attachmentSize,
	                            "",
	                            "" + cmessage.sender,
	                            "",
	                            "",
	                            contentType,
	                            cmessage.fromUserName,
	                            "",
	                            "",
	                            "",
	                            "",
	                            "N",
	                            "N",
	                            "N","","");
						if ( recvMessaggeHashMap.containsKey("videoURLMobile")) {
							String videoUrl = CommonHelpers.getStringFromMap( recvMessaggeHashMap, "videoURLMobile", new StringBuilder());
    						if ( videoUrl.length()!=0 && !videoUrl.equalsIgnoreCase("null")) {
    							mfile.videoMobileURL = videoUrl ;
    						}
    					}
						DocsCache.masterDocsList.put(mfile.id, mfile);
					}
					cmessage.mfile = mfile;
					if(ackTypeFlag !=0){
        				cmessage.data =  (Utility.decodeTags((String)recvMessaggeHashMap.get("body"))).getBytes();
					}
					UiUtility.setAttachmentBubbleType(cmessage);
				}
				}
			} else if ( ((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("USC") 
	        		|| ((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("VCC")
	        		|| ((String)recvMessaggeHashMap.get("type")).equalsIgnoreCase("huddle")
	        		||	((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("VEG")) {
			if (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("USC")
					&& BaseActivity.baseIntsance != null
					&& BaseActivity.baseIntsance.get() != null){
				try {
					BaseActivity.baseIntsance.get().logoutOnDeviceDisabled();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

				if(((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("VCC")){
					if (conv!=null){
						EngageMMessage videoMessage = (EngageMMessage) conv.getMessageById((String)recvMessaggeHashMap.get("msgID"));
						if (videoMessage!=null) {
							if (sender == null) {
								sender = (String)recvMessaggeHashMap.get("userId");
							}
							cmessage = new EngageMMessage(sender, (String)recvMessaggeHashMap.get("msgID"),
									Utility.decodeTags((String)recvMessaggeHashMap.get("body")).getBytes(), (byte) 1, Byte.parseByte("-1"),
									Long.parseLong((String)recvMessaggeHashMap.get("msgID")), Utility.decodeTags((String)recvMessaggeHashMap.get("userName")));

							cmessage.subType = 13;
							cmessage.conv = conv;
							videoMessage.mfile.docPreviewUrl = CommonHelpers.getStringFromMap(recvMessaggeHashMap,"preview_medium",new StringBuilder());
							videoMessage.mfile.documentUrl= CommonHelpers.getStringFromMap(recvMessaggeHashMap,"download_url",new StringBuilder());
							videoMessage.mfile.contentType= CommonHelpers.getStringFromMap(recvMessaggeHashMap,"contentType",new StringBuilder());
							if(recvMessaggeHashMap.containsKey("videoURLMobile")){
								String videoUrl = CommonHelpers.getStringFromMap(recvMessaggeHashMap,"videoURLMobile",new StringBuilder());
								if ( videoUrl.length()!=0 &&!videoUrl.equalsIgnoreCase("null"))
									videoMessage.mfile.mobileStreamingUrl = videoUrl;
							}
							if(recvMessaggeHashMap.containsKey("videoURL")){
								String videoUrl = CommonHelpers.getStringFromMap(recvMessaggeHashMap,"videoURL",new StringBuilder());
								if ( videoUrl.length()!=0 && !videoUrl.equalsIgnoreCase("null")) {
									videoMessage.mfile.videoUrl = videoUrl;
								}
							}
							if (videoMessage.mfile.docPreviewUrl!=null) {
								ContentValues values = new ContentValues();
								values.put("preview_url", videoMessage.mfile.docPreviewUrl);
								values.put("download_url", videoMessage.mfile.documentUrl);
								Utility.UpdateVideoPreviewUrl(conv.id,context,videoMessage.id, values);
							}
							return cmessage;
						}else{
							String msgID = CommonHelpers.getStringFromMap(recvMessaggeHashMap,"msgID",new StringBuilder());
							ContentValues values = CommonHelpers.buildContentValues("preview_url",CommonHelpers.getStringFromMap(recvMessaggeHashMap,"preview_medium",new StringBuilder()),
									"download_url",CommonHelpers.getStringFromMap(recvMessaggeHashMap,"download_url",new StringBuilder()));
							Utility.UpdateVideoPreviewUrl(conversationId,context,msgID, values);
						}
					}else{
						String msgID = CommonHelpers.getStringFromMap(recvMessaggeHashMap,"msgID",new StringBuilder());
						ContentValues values = CommonHelpers.buildContentValues("preview_url",CommonHelpers.getStringFromMap(recvMessaggeHashMap,"preview_medium",new StringBuilder()),
								"download_url",CommonHelpers.getStringFromMap(recvMessaggeHashMap,"download_url",new StringBuilder()));
						Utility.UpdateVideoPreviewUrl(conversationId,context,msgID, values);
				}
			}
		    return null;
		} else if ( ((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("ACM")
                || ((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("CRN")
                || ((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("LEC")      // leave conversation
                || ((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UTP")    // group conversation profile change
                || ((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("RRM")
                || (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UDC")) ||
                (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UUC")) ||
                (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UMC")) ||
                (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UUP")) ||
                (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("EIM"))
                ) {

	        sender = (String)recvMessaggeHashMap.get("userId");
		    if (recvMessaggeHashMap.get("body")==null) {
		        return null;
		    }
		    
		    if (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UDC")
		            && sender.equals(Engage.felixId)) {
		    	pinnedConvList.remove(conversationId);
		    	activeConvList.remove(conversationId);
		    	MARecentDatabase.Companion.deleteConversationDB(context,conv);
		        cmessage = new EngageMMessage(sender, (String)recvMessaggeHashMap.get("msgID"), 
		                                            Utility.decodeTags((String)recvMessaggeHashMap.get("body")).getBytes(),
		                                            (byte) 1, Byte.parseByte("-1"), 
		                                            Long.parseLong((String)recvMessaggeHashMap.get("msgID")), (String)recvMessaggeHashMap.get("userName") );
		        
		        cmessage.subType = 12;
		        if (cmessage.conv == null) {
		            cmessage.conv = conv;
		        }
		        
		        return cmessage;
		    }
		    
			if (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UMC")
					|| ((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UUC")) {
				if (recvMessaggeHashMap.containsKey("jid")) {
					String jtempstrid = (String)recvMessaggeHashMap.get("jid");
					if(jtempstrid!= null && jtempstrid.equals(Engage.sessionId)) {
						return null; //do not add
					}
				}
			}
		    
		    
		    cmessage = new EngageMMessage(sender, (String)recvMessaggeHashMap.get("msgID"), 
		                                        Utility.decodeTags((String)recvMessaggeHashMap.get("body")).getBytes(),
		                                        (byte) 1, Byte.parseByte("-1"), 
		                                        Long.parseLong((String)recvMessaggeHashMap.get("msgID")), (String)recvMessaggeHashMap.get("userName") );
			int newmemberId=0;
			if (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("RRM")) {
			    String removedMembers = CommonHelpers.getStringFromMap(recvMessaggeHashMap, "removedUserIds", new StringBuilder());
				if (removedMembers.contains(Engage.felixId)) {
					newmemberId=5;
					cmessage.subType = (byte) newmemberId;

				    if (conv != null) {
				        conv.convers.clear();
				    }
			    }else {
		            if (removedMembers.length() != 0) {
		            	newmemberId=6;
		            	cmessage.subType = (byte) newmemberId;
		            }
		        }
		    }else if (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("ACM")) { 
       	    	 String addmembers = "" +recvMessaggeHashMap.get("addedUserIds");
	             if (addmembers.length() != 0) {
		              newmemberId=7;
		              cmessage.subType = (byte) newmemberId;
	             }
			}
		    else if (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("CRN")) {
		    	cmessage.subType = 9;
		       if (recvMessaggeHashMap.containsKey("convName") && conv != null) {
		    	   conv.name = CommonHelpers.getStringFromMapAndDecodeTags(recvMessaggeHashMap, "convName", new StringBuilder());
		    	    if (cmessage.conv == null) {
			            cmessage.conv = conv;
			        }
		       }
		    }
		    else if (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("LEC")) { 
		    	cmessage.subType = 11;
		    }
		    else if ((((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UDC"))) {    // delete conversation push
		    	cmessage.subType = 12;
		    }
		    else if ((((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UUC"))) {
		    	cmessage.subType = 15;
		        MConversation convv = master.get(conversationId);
		        if (convv != null){
		            convv.isMute = false;
		            convv.isDataStale = true;
		        }
		    }else if ((((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UMC"))) {
		    	cmessage.subType = 16;
		        MConversation convv = master.get(conversationId);
		        if (convv != null ) {
		            convv.isMute =true;
		            if (recvMessaggeHashMap.get("mute_end_time") != null) {
		                convv.muteEndTime = "" + (TimeUtility.getFormattedTimeForMutePush((String)recvMessaggeHashMap.get("mute_end_time"), (String)recvMessaggeHashMap.get("time_zone_offset")));
		                final String formattedTime = TimeUtility.formatTimeForMuteNotification((String)recvMessaggeHashMap.get("mute_end_time"), (String)recvMessaggeHashMap.get("time_zone_offset"));
		                cmessage.data = (String.format(context.getResources().getString(R.string.str_mute_success_msg), " until "+formattedTime)).getBytes();
		            } else {
		                cmessage.data = (String.format(context.getResources().getString(R.string.str_mute_success_msg), "")).getBytes();

		            }

		        }   
		    }else if (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("EIM")) {
				cmessage.subType = 17;
				String body = (String) recvMessaggeHashMap.get("body");
				IntegrationMessage integrationMessage = new IntegrationMessage();
				if (body.contains("<a href") && body.contains("target")){
					String url = body.substring(body.indexOf("<a href")+9, body.indexOf("target")-2);
					integrationMessage.integrationUrl = url.replace("'","").replace("\"","");
					body = body.substring(0,body.indexOf("<a href"));
				}
				cmessage.data = Utility.decodeTags(body).getBytes();
				if (recvMessaggeHashMap.containsKey("convName") && conv != null) {
					conv.name = CommonHelpers.getStringFromMapAndDecodeTags(recvMessaggeHashMap, "convName", new StringBuilder());
					if (cmessage.conv == null) {
						cmessage.conv = conv;
					}
				}
				if(recvMessaggeHashMap.containsKey("externalSystemLabel")){
					integrationMessage.id = CommonHelpers.getStringFromMapAndText(recvMessaggeHashMap, "externalSystemLabel", new StringBuilder(), "");

				}
				IntegrationUser user = Cache.integrationsUserList.get(integrationMessage.id);
				if(user!=null){
					integrationMessage.externalUserName = user.name;
					integrationMessage.externalUrl = user.imageUrl;
				}
				cmessage.integrationMessage = integrationMessage;
			}
		}else{
		    if (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UUP")) {
		    	EngageMMessage profileMessage = new EngageMMessage(sender, (String)recvMessaggeHashMap.get("msgID"), 
		                                        Utility.decodeTags((String)recvMessaggeHashMap.get("body")).getBytes(),
		                                        (byte) 1, Byte.parseByte("-1"), 
		                                        Long.parseLong((String)recvMessaggeHashMap.get("msgID")), (String)recvMessaggeHashMap.get("userName") );
		    	profileMessage.subType = 8;
		    	if (profileMessage.type != 3 && recvMessaggeHashMap.containsKey("userImage")) {
		    		String tmpProfilePic = Utility.convertToHDImage("" + recvMessaggeHashMap.get("userImage"));
		    		EngageUser userObj = this.getColleagueFromId(CommonHelpers.getStringFromMap(recvMessaggeHashMap, "userId", new StringBuilder()));
		    		if (userObj != null) {
		    			userObj.hasDefaultPhoto = false;
		    			if(tmpProfilePic.length()!=0 && (userObj.imageUrl == null || !userObj.imageUrl.equalsIgnoreCase(tmpProfilePic)))
		    			{
		    				userObj.imageUrl = tmpProfilePic;
		    				userObj.profileImage = null;
		    				new Thread() {
		    					@Override
		    					public void run() {
		    						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND); 
		    						FeedsCache.getInstance().updateFeedImageUrl(userObj);
		    					}
		    				}.start();
		    			}
		    			if (userObj.conversationId != null && MAConversationCache.getInstance().master.containsKey(userObj.conversationId)) {
		    				SingleUserConversation singleconv = (SingleUserConversation)MAConversationCache.getInstance().master.get(userObj.conversationId);
		    				if(tmpProfilePic.length()!=0 && (singleconv.profileImage ==null || !singleconv.profileImageUrl.equalsIgnoreCase(tmpProfilePic))){
		    					singleconv.profileImage = null;
		    					singleconv.profileImageUrl = tmpProfilePic;
		    				}
		    				if (singleconv != null) {
		    					singleconv.hasDefaultPhoto = false;
		    				}
		    			}
		    		}
		    	}
		    	return profileMessage;
		    }
		    
		    if (((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("DCM")) {
		    	// If the owner has deleted the message, remove it from table and list, and update UI.
		    	if (sender == null) {
			        sender = (String)recvMessaggeHashMap.get("userId");
			    }
		    	cmessage = new EngageMMessage(sender, (String)recvMessaggeHashMap.get("msgID"), "".getBytes(),
	                    (byte) 1, Byte.parseByte("-1"),
	                    -1L, "");
		    	cmessage.conv = conv;
		    	if(recvMessaggeHashMap.containsKey("Ids")){
			    	cmessage.subType = 18;
			    	String dcmIds = (String)recvMessaggeHashMap.get("Ids");
			    	if(dcmIds!=null && dcmIds.length()!=0){
						String[] deleteMsgIds = dcmIds.split(",");
						Utility.clearDeletedMessagesFromDB(conversationId, context,dcmIds);
						if(conv != null ){
							for (int i = 0; i < deleteMsgIds.length; i++) {
								EngageMMessage msg = (EngageMMessage) conv.getMessageById(deleteMsgIds[i]);
								if (msg != null) {
									msg.isDeleted = true;
									conv.convers.remove(msg.id);
								}
							}
							if(conv.lastMessage!=null && conv.convers.size()>1){
								conv.lastMessage = (MMessage) CommonHelpers.getFromEndList(conv.convers,1);
							}
						}
			    	}
		    	}else{
		    		if(conv!=null){
		    			cmessage.subType = 19;
		    			Utility.clearAllMessagesFromDB(conversationId, context);
		    			conv.convers.clear();
		    			conv.lastMessage = null;
		    			conv.isUnread = false;
		    		}
		    	}
				if(!Cache.pushMsgIdTable.containsKey(cmessage.id)){
					Cache.pushMsgIdTable.put(cmessage.id,cmessage);
				}
		    	return cmessage;
		    }
		}
		}else{
		    if (recvMessaggeHashMap.get("platform") != null) {
		    	strImagepreference = (String)recvMessaggeHashMap.get("platform");
		    }else {
		    	strImagepreference = "-READ1";
		    }
	        
	        if (recvMessaggeHashMap.containsKey("body")) {
	        	cmessage = new EngageMMessage(sender, (String)recvMessaggeHashMap.get("msgID"),
	                                            Utility.decodeTags((String)recvMessaggeHashMap.get("body")).getBytes(),
	                                            (byte) 0, Byte.parseByte(strImagepreference), 
	                                            Long.parseLong((String)recvMessaggeHashMap.get("msgID")), (String)recvMessaggeHashMap.get("userName") );
	    		
	    		cmessage.strDateTime = TimeUtility.formatTime(cmessage.dateTime);
	    		
	    	    cmessage.haveIAcked=!isAckRequired;
	    	    cmessage.messageAckType = ackTypeFlag;
				cmessage.anim = animSpan;
	    	    if(cmessage.messageAckType!=0 && sender.equals(Engage.felixId)){
	    	    	cmessage.haveIAcked = true;
	    	    }
	        }else {
	        	cmessage = new EngageMMessage(sender, (String)recvMessaggeHashMap.get("msgID"),
	                                            new byte[0],
	                                            (byte) 3, Byte.parseByte(strImagepreference), 
	                                            Long.parseLong((String)recvMessaggeHashMap.get("msgID")), (String)recvMessaggeHashMap.get("userName") );
	        	cmessage.strDateTime = TimeUtility.formatTime(cmessage.dateTime);
	    		
	    		cmessage.messageAckType = ackTypeFlag;
	    	    cmessage.haveIAcked=!isAckRequired;
	    	    if(cmessage.messageAckType!=0 && sender.equals(Engage.felixId)){
	    	    	cmessage.haveIAcked = true;
	    	    	return cmessage;
	    	    }
	    	    if (conv != null) {
	    	        if (recvMessaggeHashMap.containsKey("composing")) {
	    	            if (conv.typingTable.containsKey(sender))
	    	            {	
	    	            	conv.typingTable.get(sender).updateState(10001);
	    	            	conv.isHyperRealComing = false;
		    	        }else {
		    	    			String imageURL = Utility.convertToHDImage((String)recvMessaggeHashMap.get("userImage"));
								MTypingIndicator indicator = new MTypingIndicator(10001, imageURL);	
								conv.typingTable.put(sender, indicator);
								
		    	        }
	    	        }
	    	        else if (recvMessaggeHashMap.containsKey("paused")) {
	    	            if (conv.typingTable.containsKey(sender)) {
	    	            	conv.typingTable.get(sender).updateState(10002);
		    	        }
	    	        }
	    	        else if (recvMessaggeHashMap.containsKey("inactive")) {
	    	            if (conv.typingTable.containsKey(sender)) {
	    	            	conv.typingTable.remove(sender);
		    	        }
	    	        }
	    	    }
	        }
	    }
		if (cmessage == null) {
	        return cmessage;
	    }
		if (cmessage.conv == null) {
    		cmessage.conv = conv;
    	}
	    if (cmessage.sender != null) {
    		if (!MAConversationCache.colorTable.containsKey(cmessage.sender)) {
	    		this.assignSenderColor(cmessage.sender);
	    	}
    	}
    	
    	if (recvMessaggeHashMap.get("msgSubType") != null) {
    		if (recvMessaggeHashMap.containsKey("convImage") && ((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UTP")) {
		    	cmessage.subType = 10;
		    }
	        else if (recvMessaggeHashMap.containsKey("userImage") && ((String)recvMessaggeHashMap.get("msgSubType")).equalsIgnoreCase("UUP")) {
	        	String tmpProfilePic = Utility.convertToHDImage("" + recvMessaggeHashMap.get("userImage"));
	    	    if (tmpProfilePic.trim().length()!=0) {
	    	    	cmessage.senderImageUrl = tmpProfilePic;
	    	    	if (cmessage.sender !=null) {
	    	    		
	    	    		//for updating co worker list image
		                    EngageUser userObj = this.getColleagueFromId(cmessage.sender);
		                    if(userObj!=null){
		                    	 if(userObj.imageUrl == null || !userObj.imageUrl.equalsIgnoreCase(cmessage.senderImageUrl)){
		                    		 userObj.imageUrl = cmessage.senderImageUrl;
		                    		 userObj.profileImage = null;
		                    		 userObj.hasDefaultPhoto = Utility.isDefaultPhoto(userObj.imageUrl);
		                    	 
			                            new Thread() {
			                                    @Override
			                                    public void run() {
			                                    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND); 
			                                    	FeedsCache.getInstance().updateFeedImageUrl(userObj);
			                                    }
			                            }.start();
		                    	 }
		                    	
		                    		
		                    }
	    	    	}
	    	    	
	    	    	if (conv!=null) {
	    	    		if (conv.profileImageUrl == null || !conv.profileImageUrl.equalsIgnoreCase(cmessage.senderImageUrl)) {
		                    	if (!conv.isGroup && !sender.equals(Engage.felixId)) {
	    	    		    	conv.profileImageUrl = cmessage.senderImageUrl;
	    	    		    	((SingleUserConversation)conv).profileImage = null;
		                    		conv.hasDefaultPhoto = Utility.isDefaultPhoto(conv.profileImageUrl);
	                    		}
	    	    			
	    	    		}
		            }
	    	    	return cmessage;
	    	    }    
	        }
	    }
    	
	    if (recvMessaggeHashMap.containsKey("body") && cmessage.type != 1) {
	    	String messageType;
	    	if (conv != null) {
	    	    if (!conv.isGroup) {
	    	    	messageType = "a_coworker_conversation";
	    	    }else {
	    	    	messageType = "a_team_conversation";
	    	    }
	    		AnalyticsUtility.sendEventOnScreen(messageType, "conversation", "messages_stats", "received_msg_count");
	        }else {
	        	if (recvMessaggeHashMap.get("type") != null) {
	        		if (!("" + recvMessaggeHashMap.get("type")).equalsIgnoreCase("groupchat")) {
		        		messageType = "a_coworker_conversation";
		    	    }else {
		    	    	messageType = "a_team_conversation";
		    	    }
	        		AnalyticsUtility.sendEventOnScreen(messageType, "conversation", "messages_stats", "received_msg_count");
		        }
	        }
	        
	    }
	    
        if (cmessage.fromUserName != null) {
            cmessage.fromUserName = Utility.decodeTags(cmessage.fromUserName);
        } 
    	
		if(!Cache.pushMsgIdTable.containsKey(cmessage.id)){
			if(cmessage.type != 3)
			Cache.pushMsgIdTable.put(cmessage.id,cmessage);
		}else{
			EngageMMessage pMessage =  Cache.pushMsgIdTable.get(cmessage.id);
			pMessage.merge(cmessage);
			return pMessage;
		}
		Log.d(TAG, "addPushedMessageToConversation :: conv :: "+conv);
		if (conv == null && cmessage.type!=3) {
			Project team = MATeamsCache.getInstance().getTeam(conversationId);
    		Log.d("Cache", "addPushedMessageToConversation :: project :: "+team);
			if (team!=null) {
    			team.isDataStale = true;
    			team.isGroup = true;
    			team.lastMessage = cmessage;
    			this.addConversationAtPosition(team, context, true);
    			conv = team;
    		}else {
    			String conversationType = (String)recvMessaggeHashMap.get("type");
	    		String strConvName = "";
	    		String strConvImageURL = "";
	    		Log.d(TAG, "addPushedMessageToConversation :: type :: "+conversationType);
	        	if (recvMessaggeHashMap.containsKey("convName")) {
	        		strConvName = CommonHelpers.getStringFromMapAndDecodeTags(recvMessaggeHashMap, "convName", new StringBuilder());
	            }
	        	if (recvMessaggeHashMap.containsKey("convImage")) {
	        		strConvImageURL = Utility.convertToHDImage("" + recvMessaggeHashMap.get("convImage"));
	            }else if (recvMessaggeHashMap.containsKey("userImage") && !conversationType.equalsIgnoreCase("groupchat")) {
	            	strConvImageURL = Utility.convertToHDImage("" + recvMessaggeHashMap.get("userImage"));
		    		//for updating co worker list image
                    EngageUser userObj = this.getColleagueFromId(CommonHelpers.getStringFromMap(recvMessaggeHashMap, "userId", new StringBuilder()));
                    if(userObj!=null && strConvImageURL.length()!=0 && userObj.imageUrl.equalsIgnoreCase(strConvImageURL)){
                    	 
                    	 userObj.imageUrl = strConvImageURL;
                    	 userObj.profileImage = null;
                    	 userObj.hasDefaultPhoto = Utility.isDefaultPhoto(userObj.imageUrl);
                    }
                    
	    		}
	        	if (conversationType.equalsIgnoreCase("groupchat")) {
	        		conv = new Project(conversationId, strConvName);
	        		conv.isGroup = true;
	        		if (strConvImageURL.length()!=0) {
	        			conv.profileImageUrl = strConvImageURL;	
	        		}
	        		conv.isDataStale = true;
	        		conv.lastMessage = cmessage;
	        		conv.bgColor = UiUtility.getNextColor();
	        		if (strConvImageURL.length()!=0) {
	            		conv.hasDefaultPhoto = Utility.isDefaultPhoto(strConvImageURL);	
	        		}
	        		this.addConversationAtPosition(conv, context, true);
	        		this.sendTeamDetailsRequest(conv, context);
	    		}else {
	    			EngageUser colleague = getColleagueFromConversationId(conversationId);
	    			Log.d(TAG, "addPushedMessageToConversation :: user :: "+colleague);
	    			if (colleague != null) {
	    				Log.d(TAG, "addPushedMessageToConversation :: ----1 ");
	    				conv = this.addChat(conversationId, new String[]{Engage.felixId,colleague.id}, context, true, true, colleague.name);
	    				if (conv!=null) {
	    					conv.isDataStale = true;
	    					conv.lastMessage = cmessage;
	    				}
	    				Log.d(TAG, "addPushedMessageToConversation :: from me conv :: "+conv);
    				}else {
    					Log.d(TAG, "addPushedMessageToConversation :: ----2 ");
    					String tempEmailId = CommonHelpers.getStringFromMapAndDecodeTags(recvMessaggeHashMap, "userName", new StringBuilder());
	    				colleague = getColleagueFromEmailId(tempEmailId);
	    				if (colleague==null) {
	    					if(sender.equals(Engage.felixId))	
	    						colleague = new EngageUser( (String)recvMessaggeHashMap.get("otherUserId") , Utility.decodeTags("" + recvMessaggeHashMap.get("convName")).trim());
	    					else
	    						colleague = new EngageUser( sender , Utility.decodeTags("" + recvMessaggeHashMap.get("userName")).trim());
	    				}else {
	    					this.removeColleagueFromMaster(colleague.id);
	    					colleague.id = sender;	
	    				}
	    				
	    				
	    				colleague.conversationId = conversationId;
	    				colleague.presence = 1;
	    				colleague.presenceStr = "";
	    				colleague.bgColor = UiUtility.getNextColor();
	    				this.addColleagueToMaster(colleague);
	    				this.sendColleagueDetailsRequest(colleague);
	    				conv = this.addChat(conversationId, new String[]{Engage.felixId,colleague.id}, context, true, true, colleague.name);
	    				if (conv!=null) {
	    					conv.isDataStale = true;
	    					conv.lastMessage = cmessage;
	    					conv.bgColor = colleague.bgColor;
	    				}
	    				Log.d(TAG, "addPushedMessageToConversation :: from other colleague conv :: "+conv);
	    			}
	    		}
	    		
	    	}
    	}
		
		
		if (conv != null) {
	    		
	    	if ( cmessage.type != 3) {
	    		if (sender.equals(Engage.felixId)) {
	    			boolean isGroup = conv.isGroup;
	    		}
    	    	cmessage.ackStatus = 2;
    	    	conv.typingString = null;
    	    	
	    		String conversationImageUrl = "";
	    	    if (((String)recvMessaggeHashMap.get("type")).equalsIgnoreCase("groupchat")) {
	    	    	
	    	    	if (recvMessaggeHashMap.containsKey("convImage")) {
	    	    		conversationImageUrl = Utility.convertToHDImage("" + recvMessaggeHashMap.get("convImage"));
	    	    	}
	    	    }
	    	    else {
	    	    	
	    	    	if (recvMessaggeHashMap.containsKey("userImage") && !sender.equals(Engage.felixId)){
		    	    	if (cmessage.subType == 8) {
			    	    	conversationImageUrl = Utility.convertToHDImage("" + recvMessaggeHashMap.get("userImage"));
			    	    	
			    			//for updating co worker list image
			    			EngageUser userObj;
			    			if(recvMessaggeHashMap.containsKey("userId")){
			    				userObj = this.getColleagueFromId(CommonHelpers.getStringFromMap(recvMessaggeHashMap, "userId", new StringBuilder()));
			    			}else {
			    				userObj = this.getColleagueFromId(sender);
							}
		                    if(userObj!=null && conversationImageUrl!=null && conversationImageUrl.length()!=0  && conversationImageUrl.equalsIgnoreCase(userObj.imageUrl)){
		                    	 userObj.imageUrl = conversationImageUrl;
		                    	 userObj.profileImage = null;
		                    	 userObj.hasDefaultPhoto = Utility.isDefaultPhoto(conversationImageUrl);
		                    	 new Thread() {
		                             @Override
		                             public void run() {
		                            	 android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		                            	 FeedsCache.getInstance().updateFeedImageUrl(userObj);
		                             }
	                             }.start();
		                    }
		                    
		    	    	}
	    	    	}
	    	    	
	    	    }

    	    	if ((cmessage.subType == 8 || cmessage.subType == 10) && conversationImageUrl != null && !conversationImageUrl.equalsIgnoreCase("")) {
	    	    	if (conv.profileImageUrl == null || !conv.profileImageUrl.equalsIgnoreCase(conversationImageUrl)) {
	    	    		conv.profileImageUrl = conversationImageUrl;
	    	    		conv.hasDefaultPhoto = Utility.isDefaultPhoto(conversationImageUrl);
		    	    	if (!((String)recvMessaggeHashMap.get("type")).equalsIgnoreCase("groupchat")) {    	    	
	                    	((SingleUserConversation)conv).profileImage = null;
		    	    	}else {
		    	    		((Project)conv).profileImage = null;
		    	    	}
	    	    	}
    	    	}
    	    	cmessage.conv = conv;
    	    	
    	    	if (cmessage.subType == 5) {
					String removedMembers = CommonHelpers.getStringFromMap(recvMessaggeHashMap, "removedUserIds", new StringBuilder());
					if (removedMembers.contains(Engage.felixId)) {
			        	return cmessage;
				    }
				}else if(cmessage.subType == 12){
    				if(!conv.isOpen){
    					Utility.deleteConv(context, conv.id);
    					conv.convers.clear();
    				}
    				return cmessage;
    			}
    	    	
    	    	conv.addMessage(cmessage);
    	    	if(!conv.isOpen && (isStorableSubType(cmessage.subType))){
    	    		Utility.addPushedMessageDataToDB(cmessage, context, conv);
    	    	}
    	    	
    	    	if (conv.isGroup) {
    	    		if (conv.isMute) {
    	    			if (cmessage.subType != 16) {
    	    				conv.isMute = false;
    	    			}	
    	    		}
    			}
    	    	conv.setLastActiveAt(cmessage.dateTime);
    	    	
    	    	if (cmessage.subType == 5) {
		    		 cmessage.data = (this.getRemovedString(context) + "\"" + conv.name + "\"").getBytes();
    			}else if (cmessage.subType == 6) {
		    		 String leftmembers = CommonHelpers.getStringFromMap(recvMessaggeHashMap, "removedUserIds", new StringBuilder());
	    			 if (conv.members!=null) {
	    				 if (conv.members.size()>0) {
	    		    		 Vector<String> memberIdsArray = Utility.decodeString(leftmembers,",");
	    		    		 for (int i=0;i<memberIdsArray.size();i++) {
	    		    			 conv.removeMember(memberIdsArray.get(i));
	    		    		 }		    				 
	    				 }
	    			 }
    			}else if (cmessage.subType == 11) {
    				String leftuserid = CommonHelpers.getStringFromMap(recvMessaggeHashMap, "userId", new StringBuilder());
    				if (leftuserid!=null) {
	    			 if (conv.members!=null) {
	    				 if (conv.members.size()>0) {
	    					  conv.removeMember(leftuserid);
	    				 }
	    			 }
    				}
    			}
    	    	Log.d(TAG, "addPushedMessageToConversation() :: conv.isOpen " + conv.isOpen);
    	    	if(!conv.isOpen && !(cmessage.sender.equals(Engage.felixId))
    	    			&& (!conv.isGroup || cmessage.subType != 10)){
	    			conv.isUnread = true;

	    			if (conv.hasImportantMessage == 1) {
	    				if (!unreadImportnatConvList.contains(conv))
	    					unreadImportnatConvList.add(0,conv);
	    				unreadConvList.remove(conv.id);
	    			} else {
	    				if (!unreadConvList.contains(conv))
	    					unreadConvList.add(0,conv);
	    				importnatConvList.remove(conv.id);
	    			}
    	    		if(Utility.isServerVersion15_5(context)){
    	    		    if(!pinnedConvList.contains(conv) && !activeConvList.contains(conv)){
							activeConvList.add(0,conv);
					    } else {
    	    		        if(!pinnedConvList.contains(conv) && activeConvList.contains(conv)){
								activeConvList.remove(conv.id);
								activeConvList.add(0,conv);
							}
						}
					}
    	    	}
    	    	if(conv.isGroup){
    	    		if(cmessage.subType == 10){
	    	    		Project proj = (Project) conv;
		    	    	if (recvMessaggeHashMap.containsKey("convImage")) {
		    				String ConvImageURL = Utility.convertToHDImage("" + recvMessaggeHashMap.get("convImage"));
		    				if((conv.profileImageUrl == null || conv.profileImageUrl != ConvImageURL) && ConvImageURL.length() != 0) {
		    					conv.profileImageUrl = ConvImageURL;
                            	proj.profileImage = null;
                            	conv.hasDefaultPhoto = Utility.isDefaultPhoto(ConvImageURL);
		    				}
		    			}
		    		}
    	    	}
    	    }

	    	UiUtility.setNormalMessageBubbleType(cmessage);
        }
    	
    	if (conv != null ) {
    		if (cmessage.messageAckType == 1) {
	 			conv.hasImportantMessage = 1;
	 			if (conv.importantMessageCount == -1 )
	 				conv.importantMessageCount = 1 ;
	 			else
	 				conv.importantMessageCount = conv.importantMessageCount + 1 ;
	 			if (conv.isUnread) {
	 				if (!unreadImportnatConvList.contains(conv))
						unreadImportnatConvList.add(conv);
					if (!importnatConvList.contains(conv))
						importnatConvList.add(conv);
					convList.remove(conv.id);
					unreadConvList.remove(conv.id);
				} else {
					if (!importnatConvList.contains(conv))
							importnatConvList.add(conv);
					convList.remove(conv.id);
				}
        	}
		}
    	Log.d(TAG, "addPushedMessageToConversation() :: END ");
		return cmessage;
	}

	private boolean isStorableSubType(byte subType) {
		return subType == 0 || (subType != 10
				&& subType != 12
				&& subType != 15
				&& subType != 16);
	}

	protected void addTeamConversation(MConversation conv) {
		MATeamsCache.getInstance().addTeam((Project)conv);
	}

	protected void addTeamToMaster(Project proj) {
		MATeamsCache.getInstance().addTeamToMaster(proj);
	}

	public void cleanAllMessageFromDB(String id){
		synchronized (Cache.lock){
			SQLiteDatabase db = null;
			try
			{
				DBManager manager = new DBManager(PushService.getPushService().getApplicationContext());
				db = manager.getWritableDatabase();
				db.beginTransaction();
				MAMessagesTable.deleteRecord(db, id);
				db.setTransactionSuccessful();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				if(db != null)
				{
					if(db.inTransaction())
			        	db.endTransaction(); 
					db.close();
				}
			}
		}
	}

	public void cleanAllTypingStatus(){
		int i=0, count;
		Log.d(TAG, "cleanAllTypingStatus() : BEGIN");
		for (i=0,count = MAConversationCache.convList.size(); i < count; i++) {
			MConversation conv = MAConversationCache.convList.get(i);
			conv.typingTable.clear();
		}
		
		for (i=0,count = MAConversationCache.importnatConvList.size(); i < count; i++) {
			MConversation conv = MAConversationCache.importnatConvList.get(i);
			conv.typingTable.clear();	
		}
		
		Log.d(TAG, "cleanAllTypingStatus() : END");
	}

	public void cleanMessageFromDB(String id, String msgid){
		synchronized (Cache.lock){
			SQLiteDatabase db = null;
			try
			{
				DBManager manager = new DBManager(PushService.getPushService().getApplicationContext());
				db = manager.getWritableDatabase();
				db.beginTransaction();
				MAMessagesTable.deleteRecord(db, id,msgid);
				db.setTransactionSuccessful();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				if(db != null)
				{
					if(db.inTransaction())
			        	db.endTransaction(); 
					db.close();
				}
			}
		}
	}

	public void cleanMessageFromDB(String id, String[] msgid){
		synchronized (Cache.lock){
			SQLiteDatabase db = null;
			try
			{
				DBManager manager = new DBManager(PushService.getPushService().getApplicationContext());
				db = manager.getWritableDatabase();
				db.beginTransaction();
				for ( int i=0;i<msgid.length ; i++) {
					MAMessagesTable.deleteRecord(db, id,msgid[i]);
				}
				db.setTransactionSuccessful();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				if(db != null)
				{
					if(db.inTransaction())
			        	db.endTransaction(); 
					db.close();
				}
			}
		}
	}

	public void cleanMessagesFromDB(MConversation conv){

		SQLiteDatabase db = null;
		try{
			Service pushService = PushService.getPushService();
			if(pushService!=null){
				DBManager manager = new DBManager(pushService.getApplicationContext());
				db = manager.getWritableDatabase();
				db.beginTransaction();
				MAMessagesTable.deleteRecordWithoutFailedMessages(db, conv.id);
				db.setTransactionSuccessful();
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if(db != null){
				db.endTransaction();
				db.close();
			}
		}
	
	}

	public void clearConversationCacheData() {
		master = new Hashtable<>();
		convList = new MModelVector<>();
		unreadConvList = new MModelVector<>();
		importnatConvList = new MModelVector<>();
		unreadImportnatConvList = new MModelVector<>();
		pinnedConvList = new MModelVector<>();
		activeConvList = new MModelVector<>();
		convUnreadCount = 0;
	}

	public void deleteConv(String convId, Context context) {
		MAConversationCache.getInstance().removeConversation(convId);
		MATeamsCache.getInstance().removeProject(convId);
		synchronized (Cache.lock){
			SQLiteDatabase db = null;
			try
			{
				DBManager manager = new DBManager(context);
				db = manager.getWritableDatabase();
				MAConversationTable.deleteRecord(db, convId);
				ProjectsTable.deleteProject(db, convId);
				MATeamsTable.deleteRecord(db, convId);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				if(db != null)
					db.close();
			}
		}
	}

	public ArrayList<MConversation> getUnreadConversations() {
		ArrayList<MConversation> unreadList = new ArrayList<MConversation>();
		Vector<MConversation> tempList = new MModelVector<MConversation>();
		String allFilter = PushService.getPushService().getApplicationContext().getResources().getString(R.string.all);
		Context appContext = PushService.getPushService().getApplicationContext();
		if (appContext.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("messenger_filter", allFilter)
				.equalsIgnoreCase(allFilter)) {
			tempList.addAll(MAConversationCache.convList);
			tempList.addAll(MAConversationCache.importnatConvList);
		}else {
			tempList.addAll(MAConversationCache.unreadConvList);
			tempList.addAll(MAConversationCache.unreadImportnatConvList);
		}
		for (int i = 0, count = tempList.size(); i < count; i++) {
			MConversation conv = tempList.get(i);
			if (conv.isUnread) {
				unreadList.add(conv);
			}
		}
		return unreadList;
	}

	protected boolean mergeTeamConversation(MConversation conv) {
		boolean merged = false;
		MConversation mTempConv = MATeamsCache.getInstance().getTeam(conv.id);
		if (mTempConv != null) {
			mTempConv.merge(conv);
			merged = true;
		}

		return merged;
	}

	protected void removeColleagueFromMaster(String id) {
		MAColleaguesCache.getInstance().master.remove(id);
	}

	public void removeConversation(String convId) {
		if ( MAConversationCache.unreadConvList != null && MAConversationCache.unreadConvList.size()>0) {
			MConversation conv = this.getConversationFromMaster(convId);
			if (conv != null) {
				if ( MAConversationCache.unreadConvList.contains(conv)) {
					MAConversationCache.unreadConvList.remove(convId);
				}
			}
		}

		if ( MAConversationCache.unreadImportnatConvList != null && MAConversationCache.unreadImportnatConvList.size()>0) {
			MConversation conv = this.getConversationFromMaster(convId);
			if (conv != null) {
				if ( MAConversationCache.unreadImportnatConvList.contains(conv)) {
					MAConversationCache.unreadImportnatConvList.remove(convId);
				}
			}
		}

		MAConversationCache.convList.remove(convId);
		MAConversationCache.importnatConvList.remove(convId);
		MAConversationCache.activeConvList.remove(convId);
		MAConversationCache.pinnedConvList.remove(convId);
		MAConversationCache.master.remove(convId);
	}
	
	public void removeUnreadNotification(MConversation conv) {
		
		int size = MAConversationCache.unreadConvList.size();
		for(int i = 0; i < size; i++){
			if((MAConversationCache.unreadConvList.get(i)).id.equals(conv.id)) {
				MAConversationCache.unreadConvList.remove(i);
				break;
			}
		}
	}
	protected void sendColleagueDetailsRequest(EngageUser colleague) {
		Utility.sendColleagueDetailsRequest(colleague);
	}

	protected void sendTeamDetailsRequest(MConversation conv,Context mContext) {
		Utility.sendTeamDetailsRequest(conv,mContext);
	}

	public void sortActiveConversationsByUpdatedTime(){
		try {
			Cache.TimeComparer comp = Cache.getInstance().new TimeComparer();
			Collections.sort(MAConversationCache.activeConvList, comp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sortConversationsByTime(MModelVector<MConversation> conv){
		try {
			Cache.ConvTimeComparer comp = Cache.getInstance().new ConvTimeComparer();
			Collections.sort(conv, comp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sortConversationsByUpdatedTime(){
		try {
			Cache.TimeComparer comp = Cache.getInstance().new TimeComparer();
			Collections.sort(MAConversationCache.convList, comp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sortImportantConversationsByUpdatedTime(){
		try {
			Cache.TimeComparer comp = Cache.getInstance().new TimeComparer();
			Collections.sort(MAConversationCache.importnatConvList, comp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sortImportantUnreadConversationsByUpdatedTime(){
		try {
			Cache.TimeComparer comp = Cache.getInstance().new TimeComparer();
			Collections.sort(MAConversationCache.unreadImportnatConvList, comp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sortUnreadConversationsByUpdatedTime(){
		try {
			Cache.TimeComparer comp = Cache.getInstance().new TimeComparer();
			Collections.sort(MAConversationCache.unreadConvList, comp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateAckTranscationWithMessageId(String clientid,int iack,String convId,String serverid) {
		
		if ((convId != null) && (MAConversationCache.master.containsKey(convId))) {
			if ((clientid != null) && (clientid.length()>0) && (!clientid.equals("0"))) {
				EngageMMessage mMessage = (EngageMMessage) MAConversationCache.master.get(convId).getMessageById(clientid);
				if ((mMessage!=null) && (mMessage.ackStatus<iack)){
					mMessage.ackStatus = iack;
					mMessage.updatedAt = "" + (System.currentTimeMillis()/1000);
					if (iack == 2) {
						mMessage.id = serverid;
						mMessage.dateTime = Long.parseLong(""+serverid);
					}
				}
			}
		}

	}

	public void markAck(String compare_id, String server_id, int ack_status, String conv_id) {
		Log.d("", "markAck() :: clientid "+compare_id+" serverid:  "+server_id+" iack: "+ack_status+" conv_id: "+conv_id);
		if ( (conv_id!=null) && (MAConversationCache.master.containsKey(conv_id)) && (server_id != null) && (server_id.length()>0) && (!server_id.equals("0"))) {
			EngageMMessage mMessage = (EngageMMessage) MAConversationCache.master.get(conv_id).getMessageById(server_id);
			if (mMessage!=null) {
				mMessage.updatedAt = ""+System.currentTimeMillis()/1000;
	    	if (mMessage.ackStatus < ack_status) {
	    			mMessage.ackStatus = ack_status;
				}
			}else{
	    		mMessage = (EngageMMessage) MAConversationCache.master.get(conv_id).getMessageById(compare_id);
	    		if (mMessage!=null) {
	    			mMessage.updatedAt = ""+(System.currentTimeMillis()/1000);
	    			mMessage.id = server_id;
	    			mMessage.dateTime = Long.parseLong(""+server_id);
	    			if(mMessage.ackStatus < ack_status)
	    				mMessage.ackStatus = ack_status;
				}
			}
		}

	}

	public void markAllAsRead(String convId) {
		int i;
		MConversation conv = MAConversationCache.master.get(convId);
		if ((conv != null) && (!conv.isGroup)) {
			for (i=0;i<conv.convers.size();i++) {
				EngageMMessage mMessage = (EngageMMessage) conv.convers.get(i);
				if (mMessage.ackStatus == 2){
					mMessage.ackStatus = 3;
					mMessage.updatedAt = ""+(System.currentTimeMillis()/1000);
				}
			}
		}

	}

	public HashMap mergeMessageListBasedOnTime(HashMap eachTeamMessage){

		try {
			String convId = (String)eachTeamMessage.get("team_id");
			MConversation conv =  this.getConversationFromMaster(convId);
			Vector<MMessage> messagesList = null;
			ArrayList<EngageMMessage> receivedMesageList = (ArrayList<EngageMMessage>) eachTeamMessage.get("CHAT_MESSAGE_LIST");
			if (conv!=null) {
				messagesList = conv.convers;
			}
			ArrayList<EngageMMessage> cloneMessagesList = new ArrayList<EngageMMessage>();
			long iterateRequestMessageTime = receivedMesageList.get(receivedMesageList.size() - 1).dateTime;//till endpoint of paging

			for (int i = messagesList.size()-1;i>=0;i--) {
				long olddateTime = messagesList.get(i).dateTime;
				EngageMMessage ptrIndex = (EngageMMessage) messagesList.get(i);
				if (iterateRequestMessageTime < olddateTime) {
					if (ptrIndex.sender.equalsIgnoreCase(Engage.felixId) && ptrIndex.messageAckType == 3 && ((conv.isGroup && ptrIndex.messageAckCount == conv.memberTotalCount) || (!conv.isGroup && ptrIndex.messageAckCount == 1))) {
						Service service = PushService.getPushService();
						if (service != null) {
							Utility.deleteSingleMessagesFromDB(convId, service.getApplicationContext(), ptrIndex.id);
							ptrIndex.isDeleted = true;
							conv.convers.remove(ptrIndex.id);
						}
					}else{
						cloneMessagesList.add((EngageMMessage) messagesList.get(i));
					}
				}else if (iterateRequestMessageTime > olddateTime){
					break;
				}
			}
			receivedMesageList.addAll(cloneMessagesList);
			eachTeamMessage.put("CHAT_MESSAGE_LIST", receivedMesageList);
			return eachTeamMessage;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eachTeamMessage;
	}

	public ArrayList<MConversation> handleConversations(MTransaction transaction, ArrayList convList){
		final ArrayList<MConversation> chatList = new ArrayList<MConversation>();
		if (!transaction.url.contains("&updated_from=") && transaction.requestType != 67) {
			MModelVector<MConversation> tempList = null;
			if ((transaction.requestType == 275)) {
				tempList = new MModelVector<MConversation>();
				tempList.addAll(MAConversationCache.unreadConvList);
				tempList.addAll(MAConversationCache.unreadImportnatConvList);
			}else {
				tempList = new MModelVector<MConversation>();
				tempList.addAll(MAConversationCache.convList);
				tempList.addAll(MAConversationCache.importnatConvList);
			}
			MAConversationCache.getInstance().clearConversationCacheServerData(convList, tempList);
		}


		for (int j=0;j<convList.size();j++) {
			MConversation receivedConversation = (MConversation) convList.get(j);
			MConversation cachedConversation = this.getConversationFromMaster(receivedConversation.id);
			if (receivedConversation.isGroup) {
				if (cachedConversation == null) {
					cachedConversation = MATeamsCache.getInstance().getTeam(receivedConversation.id);
					if (cachedConversation == null) {
						cachedConversation = new Project(receivedConversation.id, receivedConversation.name);
						cachedConversation.isGroup = true;
						
						cachedConversation.creatorID = receivedConversation.creatorID;
						cachedConversation.profileImageUrl = receivedConversation.profileImageUrl;
						cachedConversation.setLastActiveAt(receivedConversation.getTimeOfLastActivity());
						cachedConversation.lastMessage = receivedConversation.lastMessage;
						cachedConversation.isUnread = receivedConversation.isUnread;
						cachedConversation.isDataStale = true;
						cachedConversation.hasDefaultPhoto = receivedConversation.hasDefaultPhoto;
						cachedConversation.bgColor = UiUtility.getNextColor();
						cachedConversation.updatedTime = receivedConversation.updatedTime;
						((Project)cachedConversation).isMyGroup = true;
					}
					cachedConversation.merge(receivedConversation);
					this.addConversation(cachedConversation,PushService.getPushService().getApplicationContext(),false);
				}else {
					cachedConversation.merge(receivedConversation);	
				}
			}else {
				EngageUser user = null;
				if (cachedConversation == null) {
					if (receivedConversation.otherUserID != null) {
						cachedConversation = this.addChat(receivedConversation.id, new String[]{receivedConversation.otherUserID,Engage.felixId}, PushService.getPushService().getApplicationContext(), false, false, receivedConversation.name);
						if (cachedConversation!=null) {
							cachedConversation.setLastActiveAt(receivedConversation.getTimeOfLastActivity());
							cachedConversation.name = receivedConversation.name;
							cachedConversation.isUnread = receivedConversation.isUnread;
							cachedConversation.lastMessage = receivedConversation.lastMessage;
							cachedConversation.isDataStale = true;
							cachedConversation.hasDefaultPhoto = receivedConversation.hasDefaultPhoto;
							cachedConversation.profileImageUrl = receivedConversation.profileImageUrl;
							cachedConversation.updatedTime = receivedConversation.updatedTime;
							user = MAColleaguesCache.getInstance().getColleague(receivedConversation.otherUserID);
							if (user == null) {
								cachedConversation.bgColor = UiUtility.getNextColor();
							}
						}
					}
				}else {
					cachedConversation.merge(receivedConversation);
					if (receivedConversation.otherUserID != null) {
						user = MAColleaguesCache.getInstance().getColleague(receivedConversation.otherUserID);
						if (user == null) {
							cachedConversation.bgColor = UiUtility.getNextColor();
						}
					}
				}
				if (user != null) {
					cachedConversation.bgColor = user.bgColor;
					user.name = cachedConversation.name;
					user.hasDefaultPhoto = cachedConversation.hasDefaultPhoto;
					user.imageUrl = cachedConversation.profileImageUrl;
				}
			}
			if (cachedConversation != null) {
				if ((cachedConversation.lastMessage != null) && (receivedConversation.lastMessage != null)) {
					if ((cachedConversation.lastMessage instanceof EngageMMessage)) {
						EngageMMessage lastMessage = (EngageMMessage) cachedConversation.lastMessage;
						if (lastMessage.ackStatus != 3) {
							lastMessage.ackStatus = ((EngageMMessage)receivedConversation.lastMessage).ackStatus;
						}
					}
				}

				if (cachedConversation.isUnread) {
					if (cachedConversation.hasImportantMessage == 1) {
						if (!MAConversationCache.unreadImportnatConvList.contains(cachedConversation)) {
							MAConversationCache.unreadImportnatConvList.add(cachedConversation);
						}
						if (!MAConversationCache.importnatConvList.contains(cachedConversation)) {
							MAConversationCache.importnatConvList.add(cachedConversation);
						}
						MAConversationCache.unreadConvList.remove(cachedConversation.id);
						MAConversationCache.convList.remove(cachedConversation.id);
					} else {
						if (!MAConversationCache.unreadConvList.contains(cachedConversation)) {
							MAConversationCache.unreadConvList.add(cachedConversation);
						}
						if (!MAConversationCache.convList.contains(cachedConversation)) {
							MAConversationCache.convList.add(cachedConversation);
						}
						MAConversationCache.importnatConvList.remove(cachedConversation.id);
						MAConversationCache.unreadImportnatConvList.remove(cachedConversation.id);
					}
				} else {
					if (cachedConversation.hasImportantMessage == 1) {
						if (!MAConversationCache.importnatConvList.contains(cachedConversation)) {
							MAConversationCache.importnatConvList.add(cachedConversation);
						}
						MAConversationCache.convList.remove(cachedConversation.id);
						MAConversationCache.unreadConvList.remove(cachedConversation.id);
					} else {
						MAConversationCache.importnatConvList.remove(cachedConversation.id);
						if (!MAConversationCache.convList.contains(cachedConversation)) {
							MAConversationCache.convList.add(cachedConversation);
						}
					}
				}
				String messageUpdatedTime = "", cachedUpdatedTime = "";
				Vector ifMessagesList = cachedConversation.convers;
				if (ifMessagesList != null && ifMessagesList.size() > 0) {
					messageUpdatedTime = ((MMessage) CommonHelpers.getFromEndList(cachedConversation.convers, 1)).id;
				}
				if (cachedConversation.lastMessage != null) {
					cachedUpdatedTime = cachedConversation.lastMessage.id;
				}
				if (!messageUpdatedTime.equals(cachedUpdatedTime)) {
					cachedConversation.isDataStale = true;
				}


			}

		}
		// The unread chat count is that of the listed conversations marked unread; a chat push then brings the server's (setCounter).
		convUnreadCount = unreadConvList.size() + unreadImportnatConvList.size();
		Log.d(TAG, "handleConversations() :: convUnreadCount : " + convUnreadCount);
		if (Cache.notifier != null)
			Cache.notifier.updateCounts();

		return chatList;
	}

	public void localCacheCleanUpForConversation(MConversation conv) {
		Vector<MMessage> upMessages = new MModelVector<MMessage>();
		for ( int j = 0; j < conv.convers.size(); j++ ) {
			EngageMMessage msg = (EngageMMessage) conv.convers.get(j);
			if (msg.ackStatus == 0 || msg.ackStatus == 4 || msg.ackStatus == 1) {
				upMessages.add(msg);
	        }
		}
		conv.convers.clear();
		conv.convers.addAll(upMessages);
	}

}
