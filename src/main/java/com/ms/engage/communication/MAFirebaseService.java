/*
 * Receives Firebase Cloud Messaging pushes and turns their data payloads into cache updates,
 * acknowledgements and notifications. onMessageReceived goes on only when the stored
 * "last_logged_in" flag is false, then passes data pushes to handleMessage. handleMessage deals
 * with the wipe, disable and lost push types first. If PushService is running, chat pushes (those
 * with a "CI" key) go to handleChatPush, while feed pushes update counters and may show a
 * notification. Otherwise the push is kept in pendingMessage and shown straight from its payload,
 * and onServiceStartCompleted later replays it through showChatNotification. handleChatPush drops
 * message ids already in Cache.pushMsgIdTable and applies acknowledgement counts, or builds the
 * message with buildEngageMessage, which finds or creates the conversation and sender in the
 * shared caches, adds the message, sends an ack and writes it to the database.
 */
package com.ms.engage.communication;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.IntegrationMessage;
import com.ms.engage.Cache.IntegrationUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IServiceStartedCallback;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.storage.Crypto;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.CompanyInfoActivity;
import com.ms.engage.ui.CustomNotification;
import com.ms.engage.ui.DashboardWebView;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SendMail;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;
import java.util.Set;
import java.util.Vector;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Implements IServiceStartedCallback so that, once onMessageReceived registers this instance with
 * PushService, the service's start can call back here. The instance fields let a push saved in
 * handleMessage be finished later in onServiceStartCompleted.
 */
public class MAFirebaseService extends FirebaseMessagingService implements IServiceStartedCallback {

	/**
	 * Set from getApplicationContext only in onMessageReceived and onNewToken. handleMessage,
	 * startService calls and sendTeamRequest read it, so those entry points must run first.
	 */
	private Context appContext;
	/**
	 * Holds only the latest push that arrived while PushService was not running. A newer one
	 * overwrites it, and showChatNotification reads it after the service starts.
	 */
	private RemoteMessage pendingMessage;
	/**
	 * Static, so it outlives one service instance. startService sets it before trying to start
	 * PushService, so even a failed start stops handleMessage from trying again.
	 */
	protected static boolean isServiceInitialised=false;
	/**
	 * Copied from appContext at the start of handleMessage. showChatNotification does nothing
	 * unless this and pendingMessage are both set.
	 */
	private Context pushContext;

	/**
	 * Last sender resolved or created by buildEngageMessage. onServiceStartCompleted sends a
	 * colleague-details request for it.
	 */
	EngageUser tempUser =null;

	/**
	 * Works in two stages. It first builds engMsg and sets its ack type, type, subtype and
	 * attachment from the push keys. Then it finds or creates the conversation and sender, and for
	 * a non-null conversation builds a second message from the stripped text and adds that one to
	 * the conversation. It returns engMsg, not the added message. A "DCM" push returns early after
	 * the deletion, without adding anything.
	 */
	private EngageMMessage buildEngageMessage(RemoteMessage remoteData, Context appContext)
	{
		String struserID=null, msgID=null, msgData = null;
		String subType=null;
		String anim=null;

		// "CI" is the key into MAConversationCache.master and the teams cache, "UI" is compared
		// with Engage.felixId, and "MI" becomes both the message id and its numeric value.
		String conversationId  = remoteData.getData().get("CI");
		struserID = remoteData.getData().get("UI");
		msgID =remoteData.getData().get("MI");

		// The payload key is required: msgData is dereferenced by contains a few lines below.
		msgData = remoteData.getData().get("payload");
		msgData = Utility.decodeTags(msgData);

		// screen share and video call links
		String link = ("https://" + Engage.domain + "." + Engage.url).toLowerCase() + "/ss/";
		String videoCallLink = ("https://" + Engage.domain + "." + Engage.url).toLowerCase() + "/vc/";

		if( msgData.contains(link) || msgData.contains(videoCallLink)){

			msgData = UiUtility.changeScreenShareUrlToJoinButton(appContext, msgData, true);
		}


		subType =remoteData.getData().get("ST");

		anim=remoteData.getData().get("ANIM");

		// Data is the decodeUnicode result as bytes, or an empty array when that is null. Type is
		// 1 when ST is present and is neither "S" nor "T", else 0: ST "UDC" gives 1, while "S" or
		// a missing ST gives 0. The long argument parses MI, e.g. "1234" gives 1234, so a
		// non-numeric MI throws NumberFormatException here.
		EngageMMessage engMsg = new EngageMMessage(struserID, msgID, Utility.decodeUnicode(msgData)!=null?Utility.decodeUnicode(msgData).getBytes():new byte[0], subType!= null && !(subType.equals("S") ||  subType.equals("T"))?(byte)1:(byte)0, Byte.parseByte("8"), Long.parseLong(""+msgID), "");

		MAConversationCache cache = MAConversationCache.getInstance();
		// Read straight from the static master map. It is null for a conversation this device does
		// not hold yet, which selects the creation paths further down.
		MConversation conv = MAConversationCache.master.get(conversationId);
		if(anim!=null){
			engMsg.anim=anim;

		}
		// Engage.felixId is restored from preferences when null, because every own-message check
		// below compares the sender with it. An empty saved value leaves it null.
		if (Engage.felixId == null) {
			SharedPreferences preference = appContext.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);

			String saved_felixId = preference.getString("felix_id", "");
			if (saved_felixId.length() != 0) {
				Engage.felixId = saved_felixId;
			}
		}

		if(subType!=null){
			// These four subtypes set messageAckType 2, 1, 3 or 5 and force type 0, which undoes
			// the type 1 that the constructor gave "D" and "R".
			if(subType.equals("S") ||  subType.equals("T") || subType.equals("D") || subType.equals("R")){
				if(subType.equals("S"))
					engMsg.messageAckType= 2;
				else if(subType.equals("T"))
					engMsg.messageAckType= 1; // mandatory ack
				else if(subType.equals("D"))
					engMsg.messageAckType= 3; // delete after ack
				else if(subType.equals("R"))
					engMsg.messageAckType= 5;


				engMsg.type=0;


				// Only the sender's own device counts an acknowledged message as already acked by
				// the user.
				engMsg.haveIAcked=false;
				if(struserID.equals(Engage.felixId))
					engMsg.haveIAcked=true;
			}
			// MT "u", in any case, forces type 0 whatever ST set.
			if(remoteData.getData().containsKey("MT") && remoteData.getData().get("MT").equalsIgnoreCase("u")){
				engMsg.type=0;
			}
			// At most one branch of this chain applies. For "UDC" the local conversation is
			// deleted only while the app is in the background; in the foreground only the type and
			// subtype are set.
			if(subType.equals("UDC")){
				engMsg.type=1;
				engMsg.subType=12;
				if(Utility.isAppInBG(appContext))
				{
					Utility.deleteConv(appContext, conversationId);
				}

			}
			else if(subType.equals("LEC")&& struserID.equals(Engage.felixId)){
				engMsg.type=1;
				engMsg.subType=(byte)11;
			}
			else if(subType.equals("UTP")){
				engMsg.type=1;
				engMsg.subType=10;
			}else if(subType.equals("UMC")){
				engMsg.type=1;
				engMsg.subType=16;
			}else if(subType.equals("UUC")){
				engMsg.type=1;
				engMsg.subType =15;
			}else if(subType.equals("GIF")){
				engMsg.type=0;
				engMsg.bubbleUIFileType=3;
				engMsg.subType = 20;

				engMsg.bubbleUIFileType= 3;

			}else if(subType.equals("AVC")){
				engMsg.type=0;
				engMsg.subType =21;
			}else if(subType.equalsIgnoreCase("EIM")){

				engMsg.subType =17;
				IntegrationMessage integrationMsg=new IntegrationMessage();
				if(remoteData.getData().containsKey("EI")){
					integrationMsg.id = remoteData.getData().get("EI") + "";
				}
				if(remoteData.getData().containsKey("VD")){

					integrationMsg.integrationUrl =remoteData.getData().get("VD") + "";
				}
				IntegrationUser user = Cache.integrationsUserList.get(integrationMsg.id);
				if(user != null ) {
					integrationMsg.externalUserName = user.name;
					integrationMsg.externalUrl = user.imageUrl;
				}

				engMsg.integrationMessage=integrationMsg;
			}
			else if(subType.equalsIgnoreCase("DCM")){
				//delete chat message

				String deletedMsgIds = remoteData.getData().get("ID");


				// A missing or empty "ID" clears the whole conversation: subtype 19, all database
				// rows removed, and in memory the list emptied, lastMessage nulled and the unread
				// flag cleared.
				if(null == deletedMsgIds || deletedMsgIds.length() ==0){
					//clear conversation
					engMsg.subType =19;

					Utility.clearAllMessagesFromDB(conversationId, appContext);
					if(conv!=null){

						engMsg.conv = conv;
						conv.convers.clear();
						conv.lastMessage=null;
						conv.isUnread=false;

					}
				}else{
					//delete message

					engMsg.subType =18;
					// "ID" is a comma list, e.g. "12,15" removes 12 and 15 from the database. In
					// memory, each id found is marked isDeleted and removed, and ids not loaded
					// are skipped.
					String[] split = deletedMsgIds.split(",");

					Utility.clearDeletedMessagesFromDB(conversationId, appContext,deletedMsgIds);
					if(conv!=null){

						engMsg.conv = conv;
						for(int i=0;i<split.length;i++){
							EngageMMessage messageById = (EngageMMessage) conv.getMessageById(split[i]);
							if(messageById!=null){
								messageById.isDeleted=true;
								conv.convers.remove(messageById.id);
							}
						}

						// The last message is recomputed when at least one message remains.
						// With none left, lastMessage keeps its prior value, which may be a
						// deleted message.
						if(conv.lastMessage!=null && conv.convers.size()>0){
							conv.lastMessage = conv.convers.get(conv.convers.size() - 1);
						}

					}
				}

				return engMsg;
			}

			// Runs only when "AI" is present. "MT" and "CT" must then be present too, since
			// equalsIgnoreCase and startsWith are called on them.
			String attachmentId = remoteData.getData().get("AI");
			if(attachmentId != null)
			{
				String fileUrl = remoteData.getData().get("DU");
				String ContentType = remoteData.getData().get("CT");
				String filename = remoteData.getData().get("AN");
				String mType = remoteData.getData().get("MT");

				// survey attachment or plain attachment
				engMsg.type=mType.equalsIgnoreCase("s") ? (byte)16 : (byte)2;


				Log.d("MAFirebaseService",
						new StringBuilder().append("Attachment ").append("AI: ").append(attachmentId)
						.append(" DU: ").append(fileUrl).append(" - CT- ").append(ContentType).append("- AN:: ").append(filename)
						.append("- MT:: ").append(mType).toString());

				// fromUserName is still unset at this point, because the sender is resolved
				// further down. The file is put in DocsCache.masterDocsList by id and replaces any
				// entry with the same id.
				MFile file=new MFile(attachmentId, filename+"", "", fileUrl, "", engMsg.dateTime+"", "",
						"", engMsg.sender+"", "", "", ContentType, engMsg.fromUserName, "", "", "", "", "N", "N", "N", "", "");
				// For a video, the download URL is also used as the mobile playback URL.
				if(ContentType.startsWith("video")){
					file.videoMobileURL=fileUrl;
				}
				DocsCache.masterDocsList.put(file.id, file);
				engMsg.mfile=file;

				UiUtility.setAttachmentBubbleType(engMsg);
			}
			// "COF" overrides the type to 2 with file bubble 1, after any attachment handling.
			if(subType.equals("COF")){
				engMsg.type=2;
				engMsg.bubbleUIFileType=1;
			}
		}
		// Runs for every message except "DCM", which has already returned.
		UiUtility.setNormalMessageBubbleType(engMsg);


		Log.d("MAFirebaseService",
				new StringBuilder().append("addPushedMessageToConversation :: conv :: ").append("from ::msg ").append(conv)
				.append(": ").append(struserID).append(":").append(msgData).toString());

		EngageUser user = null;
		// Becomes true when the known-team path has already incremented the team's important
		// count, so the shared block further down does not increment it a second time.
		boolean importantCounted = false;


		// With no conversation in master there are three paths: a team already in MATeamsCache, a
		// new group when "TP" is "G", or a one-to-one chat for any other non-null "TP". A null
		// "TP" leaves conv null, and only engMsg comes back.
		if (conv == null) {
			MATeamsCache TeamsCache = MATeamsCache
					.getInstance();
			Project team = TeamsCache.getTeam(conversationId);
			if (team != null) {
				MAColleaguesCache mColleagueCache = MAColleaguesCache.getInstance();
				user = mColleagueCache.getColleague(struserID);

				if (user != null) {

					// Own messages take Engage.myName; others take the cached colleague's name.
					engMsg.fromUserName=struserID.equals(Engage.felixId)?Engage.myName:user.name;
				}
				if (user == null && struserID.equals(Engage.felixId)) {
					engMsg.fromUserName = Engage.myName;
				}
				// An unknown sender gets a placeholder user named from the text before the
				// payload's first colon, e.g. "Tester: hi" gives "Tester". It is added to the
				// master-all colleague list and then passed to sendColleagueRequest, which is
				// empty in this class.
				if (user == null) {
					user = new EngageUser(struserID,parseGCMMessageForUserName(Utility.decodeTags(msgData)));
					user.conversationId=conversationId;
					user.presence = 1;
					user.presenceStr = "";
					user.userType = "";
					mColleagueCache = MAColleaguesCache.getInstance();
					mColleagueCache.addColleaguetoMasterAll(user);

					sendColleagueRequest(user, struserID);

				}
				// This increments the team's count, and the block below then skips its own
				// increment once conv is the team, so one important message adds 1.
				if (engMsg.messageAckType == 1) {

					team.hasImportantMessage = 1;
					if (team.importantMessageCount == -1) {
						team.importantMessageCount = 1;
					} else {
						team.importantMessageCount++;
					}
					importantCounted = true;
				}

				// The team is registered as a conversation and becomes conv, so the shared block
				// below adds the message to it.
				cache.addConversation(team, appContext,
						true);
				tempUser=user;


				conv =  team;

			} else {

				String type = remoteData.getData().get("TP");
				Log.d("Cache", "addPushedMessageToConversation :: type :: "+type);
				if (type != null) {
					if (type.equalsIgnoreCase("G")) {
						// A new group starts with the name "New_Conversation". Its id is then
						// stored by sendTeamRequest under "conv_req" in the settings preferences.
						team = new Project(conversationId, "New_Conversation");
						team.isGroup = true;
						if (engMsg.messageAckType == 1) {

							team.hasImportantMessage = 1;
							if (team.importantMessageCount == -1) {
								team.importantMessageCount = 1;
							} else {
								team.importantMessageCount++;
							}
						}
						conv = cache.addConversation(team, appContext,
								true);
						sendTeamRequest(conv, appContext);

					} else {

						// A one-to-one chat whose partner is known by conversation id is created
						// with members Engage.felixId and that user, named after the user, and
						// marked stale.
						user = MAColleaguesCache.getUserFromConvID(conversationId);
						Log.d("MAFirebaseService", "addPushedMessageToConversation :: user :: "+user);


						if (user != null) {
							Log.d("MAFirebaseService", "addPushedMessageToConversation :: ----1 ");

							Log.d("MAFirebaseService", "addPushedMessageToConversation :: user isDetailsAvailable :: "+user.isDetailsAvailable);
							cache = MAConversationCache
									.getInstance();
							conv =  cache.addChat(
									conversationId, new String[] {
											Engage.felixId, user.id },
											appContext, true,true,user.name);
							if(conv!=null){
								conv.isDataStale=true;
							}
							Log.d("MAFirebaseService", "addPushedMessageToConversation :: from me conv---"+conv);
						} else {
							Log.d("MAFirebaseService", "addPushedMessageToConversation :: ----2 ");

							// With no known partner, a placeholder user is made from the payload
							// prefix. Unlike the team path, it is added with addColleaguetoMaster,
							// and the chat is then created the same way.
							user = new EngageUser(struserID,parseGCMMessageForUserName(Utility.decodeTags(msgData)));
							user.conversationId=conversationId;
							user.presence = 1;
							user.presenceStr = "";
							user.userType = "";
							MAColleaguesCache mColleagueCache = MAColleaguesCache
									.getInstance();
							mColleagueCache.addColleaguetoMaster(user);

							Log.d("MAFirebaseService", new StringBuilder(
									"addPushedMessageToConversation :: user isDetailsAvailable :: ").append(
											user.isDetailsAvailable).toString());
							sendColleagueRequest(user, struserID);
							cache = MAConversationCache
									.getInstance();
							conv =  cache.addChat(
									conversationId, new String[] {
											Engage.felixId, user.id },
											appContext, true,true,user.name);
							if(conv!=null){
								conv.isDataStale=true;

							}
							Log.d("MAFirebaseService", new StringBuilder(
									"addPushedMessageToConversation :: from other colleague conv :: ").append(
											conv).toString());
						}
						// Messages from others get ackStatus 2 and the partner's name; own
						// messages get Engage.myName.
						tempUser=user;
						if(tempUser!=null){
							if (!(struserID.equals(Engage.felixId))) {
								engMsg.fromUserName = user.name;
								engMsg.ackStatus=2;
							}
							else{
								engMsg.fromUserName=Engage.myName;
							}
						}else if (struserID.equals(Engage.felixId)) {
							engMsg.fromUserName=Engage.myName;
						}
					}
				}
			}

		} else {

			// For an existing conversation the sender is looked up, in order, in the colleague
			// cache, then among the conversation's members, then created as a placeholder.
			Log.d("MAFirebaseService", "addPushedMessageToConversation :: conv is not null :: START");

			MAColleaguesCache mColleagueCache = MAColleaguesCache
					.getInstance();
			user = mColleagueCache.getColleague(struserID);

			if(user!=null){
				if (struserID.equals(Engage.felixId)) {
					engMsg.fromUserName = Engage.myName;
				}
				else{
					engMsg.fromUserName = user.name;
					engMsg.ackStatus=2;
				}
			}
			if (user == null && struserID.equals(Engage.felixId)) {
				engMsg.fromUserName = Engage.myName;
			} else if (user == null && conv.members!=null) {

				for(int i=0;i<conv.members.size();i++){
					// Ids are matched without regard to case, and the first member that matches
					// wins. That member's user is cast to EngageUser and tied to this
					// conversation.
					if (struserID.equalsIgnoreCase(((MModel)conv.members.elementAt(i).user).id)) {
						engMsg.fromUserName = conv.members.elementAt(i).getName();
						user = ((EngageUser) conv.members.elementAt(i).user);
						user.conversationId = conversationId;
						user.userType = "";
						break;
					}
				}
				// ackStatus 2 is set whenever conv.members is non-null, even if no member matched.
				engMsg.ackStatus=2;

			} else if (user == null) {
				user = new EngageUser(struserID,parseGCMMessageForUserName(Utility.decodeTags(msgData)));
				user.conversationId=conversationId;
				user.presence = 1;
				user.presenceStr = "";
				user.userType = "";
				engMsg.fromUserName=user.name;
				mColleagueCache = MAColleaguesCache.getInstance();
				mColleagueCache.addColleaguetoMaster(user);

				sendColleagueRequest(user, struserID);
			}
			tempUser=user;
			Log.d("MAFirebaseService", "addPushedMessageToConversation :: conv is not null :: END");
		}

		// An empty name falls back to the payload prefix, and "EIM" always uses that prefix,
		// replacing any name set above.
		if(engMsg.fromUserName==null || engMsg.fromUserName.trim().length()==0 || (subType!=null && subType.equalsIgnoreCase("EIM")))
		{
			engMsg.fromUserName =parseGCMMessageForUserName(Utility.decodeTags(msgData));
		}
		if (conv != null) {

			// An important message moves the conversation out of the normal lists into the
			// important list, and also into the unread important list when it is unread. The count
			// goes from -1 to 1, or for example from 3 to 4, unless the team path already counted
			// it.
			if (engMsg.messageAckType == 1) {

				conv.hasImportantMessage = 1;
				if (conv.importantMessageCount == -1) {
					conv.importantMessageCount = 1;
				} else if (!importantCounted) {
					conv.importantMessageCount++;
				}

				if(conv.isUnread){
					if(!MAConversationCache.unreadImportnatConvList.contains(conv)){
						MAConversationCache.unreadImportnatConvList.add(conv);
					}
					if(!MAConversationCache.importnatConvList.contains(conv)){
						MAConversationCache.importnatConvList.add(conv);
					}
					MAConversationCache.unreadConvList.remove(conv.id);
					MAConversationCache.convList.remove(conv.id);
				}
				else{
					if(!MAConversationCache.importnatConvList.contains(conv)){
						MAConversationCache.importnatConvList.add(conv);
					}
					MAConversationCache.convList.remove(conv.id);
					MAConversationCache.unreadConvList.remove(conv.id);
				}

			}

			engMsg.conv = conv;

			// Strips the sender prefix, and for groups the text from the last ">", e.g. "Tester:
			// hello>Team" gives "hello". Only the added message gets the stripped text; engMsg
			// keeps the full payload.
			msgData = parseGCMMessage(Utility.decodeTags(msgData), conv);
			// This is the message actually stored. It copies engMsg's metadata field by field, so
			// a new field on engMsg must also be copied here to reach the conversation.
			final EngageMMessage message = new EngageMMessage(struserID, msgID, msgData.getBytes(), engMsg.type, Byte.parseByte("8"), Long.parseLong(""+msgID), "");
			message.fromUserName=Utility.decodeTags(engMsg.fromUserName);
			message.messageAckType=engMsg.messageAckType;
			message.haveIAcked=engMsg.haveIAcked;
			message.subType=engMsg.subType;
			message.integrationMessage=engMsg.integrationMessage;
			message.ackStatus=engMsg.ackStatus;
			message.bubbleUIFileType=engMsg.bubbleUIFileType;
			message.mfile=engMsg.mfile;
			message.anim=engMsg.anim;


			// Any acknowledgement type other than 0 counts as already acked when the sender is
			// Engage.felixId.
			if(message.messageAckType!=0 && struserID.equals(Engage.felixId))
				message.haveIAcked=true;


			message.conv = engMsg.conv;

			// An incoming push unmutes a muted group conversation.
			if (conv.isGroup && conv.isMute) {
				conv.isMute = false;
			}



			// The message is added before the last-active time and lastMessage are set, so both
			// reflect this message.
			conv.addMessage(message);
			conv.setLastActiveAt(engMsg.dateTime);
			Log.d("MAFirebaseService", new StringBuilder("addPushedMessageToConversation :: conv.isOpen--- ").append(conv.isOpen).toString());

			SharedPreferences mPrefs = PulsePreferencesUtility.INSTANCE.get(appContext);

			// When "isMinimized" is true no ack is sent and the conversation is only marked
			// unread. Otherwise a closed conversation sends ack type "D" and becomes unread, and
			// an open one sends "F".
			boolean isMinimize = mPrefs.getBoolean("isMinimized", false);
			Log.w("MAFirebaseService", "min " + isMinimize);

			if (!isMinimize) {

				if (!conv.isOpen) {
					conv.isUnread = true;
					Log.d("MAFirebaseService", new StringBuilder("addPushedMessageToConversation : via Firebase from : ").append(struserID).toString());

					Log.d("MAFirebaseService", new StringBuilder("addPushedMessageToConversation :: sending ack via Firebase").append(msgID).toString());

					Utility.sendFullAck(struserID, "", "D", "", conv.id, msgID);


				} else {
					Log.d("MAFirebaseService", new StringBuilder("addPushedMessageToConversation :: sending ack via Firebase").append(msgID).toString());

					Utility.sendFullAck(struserID, "", "F", "", conv.id, msgID);
				}
			}else{
				conv.isUnread = true;
			}
			conv.isDataStale=true;
			conv.lastMessage  = message;

			// The database write is skipped for an open conversation and for "UTP" and "UDC"
			// subtypes. After a write, isMsgReceivedInBG is set.
			boolean updateInDB =true;
			if(conv.isOpen){
				updateInDB =false;
			}
			if (updateInDB && (subType == null || !(subType.equals("UTP") || subType.equals("UDC")))) {
				Utility.addPushedMessageDataToDB(message, appContext, conv);
				conv.isMsgReceivedInBG=true;
			}
		}
		return engMsg;

	}
	/**
	 * Called whenever an FCM message is received for this app. Data payloads
	 * are handed to handleMessage when the user is logged in.
	 * @see
	 * #handleMessage(RemoteMessage)
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		this.appContext=getApplicationContext();
		Log.d("MAFirebaseService", "From: " + remoteMessage.getFrom());
		// Check if message contains a data payload.

		if (remoteMessage.getData().size() > 0) {
			Log.d("MAFirebaseService", "Message data payload: " + remoteMessage.getData());


			SharedPreferences mPrefs = PulsePreferencesUtility.INSTANCE.get(appContext);
			SharedPreferences sharedPreferences = SettingPreferencesUtility.INSTANCE.get(appContext);

			// "last_logged_in" defaults to true, and data pushes are handled only when it is
			// stored as false.
			boolean isLastLoggedIn = mPrefs.getBoolean("last_logged_in", true);
			sharedPreferences.getBoolean("push_pref", true);

			if (!isLastLoggedIn) {

				// When PushService is not running but an instance exists (and isAndroidO returns
				// false), this object is registered as its state callback before the start. That
				// way the start-completed callback reaches onServiceStartCompleted and replays the
				// push saved by handleMessage.
				if (!Utility.isAndroidO(appContext) && !PushService.isRunning && (PushService.getPushService() != null)) {
					PushService.getPushService();
					PushService.registerServiceStateCallback(this);
					// The service is started off the main thread; its start then calls onServiceStartCompleted.
					Thread startThread = new Thread(() -> startService(appContext));
					startThread.start();
				}
				// Runs at once, without waiting for the start thread. It will usually find the
				// service not running and save the push as pendingMessage.
				handleMessage(remoteMessage);
			}
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.d("MAFirebaseService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}

	}
	/**
	 *
	 * Marks the service as initialised and starts PushService.
	 *
	 */
	protected void startService(Context appContext) {
		Log.d("MAFirebaseService", "startPushService() - BEGIN");
		try {
			// The flag is set before the start call, so it stays true even when startService
			// throws. The Throwable is caught, and only its stack trace is printed.
			isServiceInitialised = true;
			Intent intent;
			intent = new Intent(appContext, PushService.class);
			appContext.startService(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		Log.d("MAFirebaseService", "startPushService() - END");
	}

	/**
	 * commit writes synchronously. sendLoginRequest reads the login id and password before calling
	 * this, so the order must stay that way or empty credentials would be sent.
	 */
	public void clearTempData(SharedPreferences mPrefs) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("login_id", "");
		editor.putString("pwd", "");
		editor.commit();
		LoginView.pendingPassword = "";
	}

	/**
	 * The shared response handler used by the wipe and device-disabled API calls in handleMessage.
	 */
	protected IHttpTransactionListener getIHttpTransactionListener() {
		return Cache.responseHandler;
	}

	/**
	 * Opens this package's launch activity with CLEAR_TASK and SINGLE_TOP. Taking the request code
	 * from the current time cast to int makes calls in different milliseconds create separate
	 * PendingIntents instead of updating one.
	 */
	protected PendingIntent getLauncherIntent(Context context){
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
		intent.setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent resultPendingIntent = PendingIntent
				.getActivity(context, (int) System.currentTimeMillis(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		return resultPendingIntent;
	}

	/**
	 * attachmentId is the "IA" value turned into a string, so "true" marks an acknowledgement
	 * update and a missing key arrives as "null". unreadCount is "collapse_key", or "UC" when that
	 * is missing. The handling splits into a "VCC" preview update, a first sighting of a message
	 * id, and a repeated id.
	 */
	protected void handleChatPush(String attachmentId, Context context,
							   String convID, String unreadCount,
							   RemoteMessage message) {

		String messageID =message.getData().get("MI");
		String senderId = message.getData().get("UI");
		String msgData = message.getData().get("payload");
		Log.d("MAFirebaseService", "messageID " + messageID);
		msgData = Utility.decodeTags(msgData);

		// screen share and video call links
		String link = ("https://" + Engage.domain + "." + Engage.url).toLowerCase() + "/ss/";
		String videoCallLink = ("https://" + Engage.domain + "." + Engage.url).toLowerCase() + "/vc/";

		if( msgData.contains(link) || msgData.contains(videoCallLink)){

			msgData = UiUtility.changeScreenShareUrlToJoinButton(context, msgData, true);
		}

		String subType =message.getData().get("ST");
		// domainAppType defaults to 9 when there is no context or no stored value. Value 6 turns
		// on the acknowledgement-count updates and the use of server-sent unread counts.
		int domainAppType = 9;
		if (context != null) {
			SharedPreferences mPrefs = PulsePreferencesUtility.INSTANCE.get(context);
			domainAppType = mPrefs.getInt("domain_app_type", 9);
		}
		//Video Preview url Message
		if(subType!=null && subType.equals("VCC")){

			if(convID!=null && convID.length()!=0 && messageID!=null){
				MAConversationCache mCache = MAConversationCache.getInstance();
				MConversation conv = mCache.getConversationFromMaster(convID) ;


				String downloadUrl = message.getData().get("DU");
				if(conv!=null){
					EngageMMessage chatMessage = (EngageMMessage)conv.getMessageById(messageID);
					if(chatMessage!=null){
						if(chatMessage.mfile!=null && downloadUrl!=null){
							chatMessage.mfile.docPreviewUrl = downloadUrl;
						}
					}
				}

				ContentValues dataTable = new ContentValues();
				dataTable.put("preview_url",downloadUrl);
				Utility.UpdateVideoPreviewUrl(convID, context, messageID, dataTable);

			}

			return;
		}

		//New message
		if (messageID != null && !Cache.pushMsgIdTable.containsKey(messageID)) {

			// Returns before recording the id, so the same push can still be handled once the
			// service runs.
			if(!isServiceRunning())
				return;

			//Message Ack
			if(convID!=null && convID.length()!=0 && attachmentId != null && attachmentId.equals("true")){

				MAConversationCache mCache = MAConversationCache.getInstance();
				MConversation conv = mCache.getConversationFromMaster(convID) ;
				if(domainAppType==6){
					EngageMMessage autoUpdateMsg=null;
					if(conv!=null){
						autoUpdateMsg = (EngageMMessage)conv.getMessageById(messageID);
						if(autoUpdateMsg!=null && unreadCount!=null && unreadCount.trim().length()!=0){
							try{
								// The count is taken from unreadCount, and the time is stored in
								// seconds, e.g. 5000 ms gives 5. A non-numeric count throws,
								// skipping the rest of this in-memory update.
								autoUpdateMsg.messageAckCount = Integer.parseInt(unreadCount);
								autoUpdateMsg.lastTimeMsgAcked = (System.currentTimeMillis() /1000);
								if(senderId.equals(Engage.felixId)){
									autoUpdateMsg.haveIAcked=true;

									//decrement imp message count
									if(autoUpdateMsg.messageAckType == 1)
									{
										// Cache.pushAckMsgIdTable makes each message id lower the
										// important count only once. When the count reaches 0 or
										// below, e.g. from 1 to 0, the conversation leaves both
										// important lists and goes back to convList.
										if(!Cache.pushAckMsgIdTable.containsKey(autoUpdateMsg.id)){
											Cache.pushAckMsgIdTable.put(autoUpdateMsg.id, autoUpdateMsg);
											conv.importantMessageCount--;
											if(conv.importantMessageCount<=0){
												conv.hasImportantMessage = 0;
												MAConversationCache.importnatConvList.remove(conv.id);
												MAConversationCache.unreadImportnatConvList.remove(conv.id);
												if(!MAConversationCache.convList.contains(conv))
													MAConversationCache.convList.add(conv);
											}
										}
									}
									// The user's own acknowledgement replaces the message text
									// with the trimmed pushed payload.
									if(msgData!=null && msgData.length()!=0){
										msgData = msgData.trim();
										autoUpdateMsg.data=msgData.trim().getBytes();
									}
								}
								UiUtility.setAttachmentBubbleType(autoUpdateMsg);
								UiUtility.setNormalMessageBubbleType(autoUpdateMsg);


								if (getServiceInstance() != null)
									getServiceInstance().updateAckCountListener(convID);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}

					// The row update holds "have_i_acked" and the encrypted trimmed text for own
					// acks, plus the participant count. An encryption failure only drops the
					// "data" column.
					ContentValues dataTable = new ContentValues();
					if(senderId.equals(Engage.felixId)){
						dataTable.put("have_i_acked", 1);
						if(msgData!=null && msgData.length()!=0){
							try{
								dataTable.put("data", new Crypto(context).dbEncrypt(msgData.trim().getBytes()));
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
					// The participant count is written only when the push carries one.
					if(unreadCount!=null && unreadCount.trim().length()!=0)
						dataTable.put("workflow_participants_count", Integer.parseInt(unreadCount));

					// An own ack of a type-3 message deletes its row. Other own acks update the
					// row and then run the delete-type check, and acks from others only update it.
					if(senderId.equals(Engage.felixId) && autoUpdateMsg!=null && autoUpdateMsg.haveIAcked && autoUpdateMsg.messageAckType!=0 && autoUpdateMsg.messageAckType==3) {
						Utility.deleteSingleMessagesFromDB(convID, context, messageID);
					}else if(senderId.equals(Engage.felixId)){
						Utility.updateAckCountOrSelfAck(convID, context, messageID, dataTable);
						Utility.checkForDeleteTypeMessage(convID, context, messageID);
					}else{
						Utility.updateAckCountOrSelfAck(convID, context, messageID, dataTable);
					}
				}
				return;
			}

			// The conversation is looked up again after buildEngageMessage, because that call may
			// have created it and added it to the cache.
			MAConversationCache mCache = MAConversationCache.getInstance();
			MConversation conv = mCache.getConversationFromMaster(convID);

			final EngageMMessage pushedMessage = buildEngageMessage(message, context);


			if(conv == null)
			{

				mCache = MAConversationCache.getInstance();
				conv = mCache.getConversationFromMaster(convID);
			}

			// Recording the id after building sends a repeat push with the same "MI" to the else
			// branch below.
			Cache.pushMsgIdTable.put(messageID, pushedMessage);
			notifyFordeletePush(pushedMessage);

			// Conversations with hasImportantMessage 1 go to the important lists and those with 0
			// to the normal lists. Any other value touches neither. Except when domainAppType is
			// 6, each push adds 1 to convUnreadCount locally.
			if(conv !=null){
				if(conv.hasImportantMessage == 1){

					if(!MAConversationCache.unreadImportnatConvList.contains(conv))
						MAConversationCache.unreadImportnatConvList.add(conv);

					if(!MAConversationCache.importnatConvList.contains(conv))
						MAConversationCache.importnatConvList.add(conv);

					MAConversationCache.unreadConvList.remove(conv.id);
					MAConversationCache.convList.remove(conv.id);
					if(domainAppType != 6){
						mCache = MAConversationCache.getInstance();
						mCache.convUnreadCount++;
						IUpdateFeedCountListener counter = Cache.notifier;
						if(counter!=null)
							counter.updateCounts();
					}

				}
			}
			if(conv !=null){
				if(conv.hasImportantMessage == 0){
					if(!MAConversationCache.unreadConvList.contains(conv))
						MAConversationCache.unreadConvList.add(conv);
					MAConversationCache.unreadImportnatConvList.remove(conv.id);
					MAConversationCache.importnatConvList.remove(conv.id);
					if(!MAConversationCache.convList.contains(conv))
						MAConversationCache.convList.add(conv);
					if(domainAppType != 6){
						mCache = MAConversationCache.getInstance();
						mCache.convUnreadCount++;
						IUpdateFeedCountListener counter = Cache.notifier;
						if(counter!=null)
							counter.updateCounts();
					}
				}
			}
			if(Utility.isServerVersion15_5(context)){

				// Moves an active conversation to the front of activeConvList, and only on servers
				// where isServerVersion15_5 is true.
				if(MAConversationCache.activeConvList.contains(conv)){
					MAConversationCache.activeConvList.remove(convID);
					MAConversationCache.activeConvList.add(0, conv);
				}
			}
			Log.d("MAFirebaseService", "Chat Message handled via GCM");

			// A notification needs a running service instance, a non-empty unread count and a
			// conversation. The message is fetched back by id from the conversation, since the
			// added message differs from the returned one.
			if(getServiceInstance() != null && unreadCount!=null && unreadCount.trim().length()!=0){
				if(conv!=null){

					SharedPreferences sharedPreferences = SettingPreferencesUtility.INSTANCE.get(context);
					boolean isToasterOn = sharedPreferences.getBoolean("show_toaster",
							true);
					EngageMMessage chatMessage=((EngageMMessage)conv.getMessageById(messageID));
					// When domainAppType is 6, the server's count replaces convUnreadCount and is
					// saved, and a parse failure is ignored. The notification goes through the
					// service when a count listener exists or the app is not minimized; otherwise
					// it goes to showNotificationWithAction.
					if(domainAppType==6){
						try{
							mCache = MAConversationCache.getInstance();
							mCache.convUnreadCount = Integer.parseInt(unreadCount);
							Utility.addConvUnreadCountToPref(context);
						}catch(Exception e){

						}

						IUpdateFeedCountListener notifier = Cache.notifier;
						if(notifier!=null){
							notifier.updateCounts();
						}
						if(Cache.notifier!=null || !Utility.isMinimaized(context)){
							Log.d("MAFirebaseService", "Chat Message handled via GCM and toaster setting is --- " + isToasterOn);
							if(getServiceInstance() != null && chatMessage!=null){
								getServiceInstance().showChatNotif(chatMessage);
							}
						}
						else if(Utility.isMinimaized(context) && chatMessage!=null){
							showNotificationWithAction(chatMessage, convID);
						}
					}else if((isToasterOn || domainAppType!=6 || (chatMessage!=null && chatMessage.ackStatus==1)) && getServiceInstance() != null){
						if(chatMessage!=null){
							getServiceInstance().showChatNotif(chatMessage);
						}
					}
				}
			}

		} else {

			//Message Ack for a message that was already handled
			if(messageID !=null && attachmentId != null && attachmentId.equals("true") && domainAppType==6){

				if (convID != null && convID.length() != 0) {
					EngageMMessage autoUpdateMsg = null;
					MAConversationCache mCache = MAConversationCache.getInstance();
					MConversation conv = mCache.getConversationFromMaster(convID) ;
					if(conv!=null){
						autoUpdateMsg = (EngageMMessage)conv.getMessageById(messageID);
						if(autoUpdateMsg!=null && unreadCount!=null && unreadCount.trim().length()!=0){
							try{
								autoUpdateMsg.messageAckCount = Integer.parseInt(unreadCount);
								autoUpdateMsg.lastTimeMsgAcked=(System.currentTimeMillis() /1000);
								if(senderId.equals(Engage.felixId)){
									autoUpdateMsg.haveIAcked=true;

									//decrement imp message count
									if(autoUpdateMsg.messageAckType == 1)
									{
										if(!Cache.pushAckMsgIdTable.containsKey(autoUpdateMsg.id)){
											Log.e("MAFirebaseService", "count reduce");
											Cache.pushAckMsgIdTable.put(autoUpdateMsg.id, autoUpdateMsg);
											conv.importantMessageCount--;
											if(conv.importantMessageCount<=0){
												conv.hasImportantMessage = 0;

												MAConversationCache.importnatConvList.remove(conv.id);
												MAConversationCache.unreadImportnatConvList.remove(conv.id);
												if(!MAConversationCache.convList.contains(conv))
													MAConversationCache.convList.add(conv);

											}
										}
									}
									if(msgData!=null && msgData.length()!=0){
										msgData = msgData.trim();
										autoUpdateMsg.data=msgData.trim().getBytes();
									}
								}
								UiUtility.setAttachmentBubbleType(autoUpdateMsg);
								UiUtility.setNormalMessageBubbleType(autoUpdateMsg);
								if (getServiceInstance() != null)
									getServiceInstance().updateAckCountListener(convID);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
					// parseInt on the count runs inside this try, so a missing count prints the
					// exception and skips the row update. The own-ack branches here do not put
					// "workflow_participants_count" through the first update call.
					try{
						ContentValues dataTable = new ContentValues();
						if(senderId.equals(Engage.felixId)){
							dataTable.put("have_i_acked", 1);
							if(msgData!=null && msgData.length()!=0){
								dataTable.put("data", new Crypto(context).dbEncrypt(msgData.trim().getBytes()));
							}
						}
						dataTable.put("workflow_participants_count", Integer.parseInt(unreadCount));

						if(senderId.equals(Engage.felixId) && autoUpdateMsg!=null && autoUpdateMsg.haveIAcked && autoUpdateMsg.messageAckType!=0 && autoUpdateMsg.messageAckType==3) {
							Utility.deleteSingleMessagesFromDB(convID, context, messageID);
						}else if(senderId.equals(Engage.felixId))
							Utility.checkForDeleteTypeMessage(convID, context, messageID);
						else{
							Utility.updateAckCountOrSelfAck(convID, context, messageID, dataTable);
						}
						Utility.updateAckCountOrSelfAck(convID, context, messageID, dataTable);

					}catch(Exception e){
						e.printStackTrace();
					}
				}
				return;
			}

			//Unread conversation count update
			if(messageID != null || domainAppType != 6 || !isServiceRunning() || getServiceInstance() == null
					|| unreadCount == null || unreadCount.trim().length() == 0)
				return;

			int proactorGCMNotification = Integer.parseInt(unreadCount);
			if(proactorGCMNotification == MAConversationCache.getInstance().convUnreadCount)
				return;

			try{
				MAConversationCache mCache = MAConversationCache.getInstance();
				mCache.convUnreadCount = Integer.parseInt(unreadCount);
				Utility.addConvUnreadCountToPref(context);
			}catch(Exception e){
				e.printStackTrace();
			}

			// The conversation leaves the unread lists, since the server count now stands for its
			// unread state.
			if(domainAppType==6){
				MAConversationCache mCache = MAConversationCache.getInstance();
				MConversation conversation = mCache.getConversationFromMaster(convID);
				if(conversation!=null && mCache.unreadConvList!=null){
					if(mCache.unreadConvList.contains(conversation)) {
						mCache.unreadConvList.remove(convID);

					}
				}
				if(conversation!=null && mCache.unreadImportnatConvList!=null){
					if(mCache.unreadImportnatConvList.contains(conversation)) {
						mCache.unreadImportnatConvList.remove(convID);
					}
				}
			}

			// A registered count listener is refreshed. Without one, a minimized app may get a
			// notification for the cached message.
			IUpdateFeedCountListener notifier = Cache.notifier;
			if(notifier!=null){
				notifier.updateCounts();

			}else{
				MAConversationCache mCache = MAConversationCache.getInstance();
				MConversation conv = mCache.getConversationFromMaster(convID) ;
				if(conv!=null && messageID!=null){
					EngageMMessage autoUpdateMsg=((EngageMMessage)conv.getMessageById(messageID));
					if(autoUpdateMsg!=null){
						if(Utility.isMinimaized(context) ){
							showNotificationWithAction(autoUpdateMsg,convID);
						}
					}

				}
			}
		}
	}

	/**
	 * Returns the PushService singleton, or null when none exists. Callers check for null before
	 * each use.
	 */
	protected PushService getServiceInstance() {
		if(PushService.getPushService() !=null){
			return PushService.getPushService();
		}
		return null;
	}


	/**
	 * Reads every key it may need up front. "IA", "dm_count", "ST" and "object_type" are joined
	 * with "", so a missing key becomes the string "null", which later checks compare against.
	 */
	protected void handleMessage(RemoteMessage message) {

		pushContext = appContext;

		Set<String> keys = message.getData().keySet();
		Log.d("MAFirebaseService", "handleMessage " + keys);

		String feedText = message.getData().get("payload");
		feedText = Utility.decodeTags(feedText);

		String newsFeedID = message.getData().get("HI"); // getting news feed ID
		String conv_id = message.getData().get("CI");
		String count = message.getData().get("collapse_key");
		String event_id = message.getData().get("event_id");
		String note_id = message.getData().get("NI");
		String unreadFeedsCount = message.getData().get("unread_feeds_count");
		String attachmentID = "" + message.getData().get("IA");
		String dirMsgUnreadCount = "" + message.getData().get("dm_count");

		String pushMessageType = "" + message.getData().get("ST");
		String feedtype = "" + message.getData().get("object_type");
		String feedID = message.getData().get("object_id");

		// Mention markup is processed only for non-chat pushes, i.e. those without "CI".
		if (conv_id == null) {
			feedText = UiUtility.processMentionString(feedText);
		}
		try {
			// When "collapse_key" is missing, the unread count comes from "UC".
			if (count == null) {

				count = message.getData().get("UC");
				Log.d("MAFirebaseService", "handleMessage  UC:" + count);
			}
		} catch (Exception e) {
		}

		String displayMsg = Utility.decodeArrowTags(feedText);
		Log.w("MAFirebaseService",
				new StringBuilder().append("handleMessage ").append(newsFeedID).append(" : ").append(conv_id)
				.append(" : :").append(":").append(count).append(" ::: ").append(dirMsgUnreadCount).toString());

		Log.d("MAFirebaseService", new StringBuilder().append("handleMessage ").append("HI: ").append(newsFeedID)
				.append(" CI: ").append(conv_id)
				.append(" - payload- ").append(displayMsg)
				.append("- coll_key:: ").append(count)
				.append(" dm_count:: ").append(dirMsgUnreadCount).append(" unread_feeds_count:: ").append(unreadFeedsCount)
				.append(" eventID:: ").append(event_id).toString());


		// Cleared by a "DL" push and by a feed push that carries "HI", "event_id" and "NI"
		// together. It is read only on the non-feed path.
		boolean showNotification= true;


		if(pushMessageType!=null){
			// "WP", "DP" and "DL" are handled before the service check, so they act even when
			// PushService is not running.
			if(pushMessageType.equalsIgnoreCase("WP")){
				//Wipe out

				Utility.clearDataOnDeviceWipeoutWithApi(appContext,getIHttpTransactionListener(),"WP");
				Utility.createNotification(appContext, displayMsg, getLauncherIntent(appContext));
			}
			else if(pushMessageType.equalsIgnoreCase("DP")){
				//Device is disabled

				Utility.logoutOnDeviceDisabledWithApi(appContext,getIHttpTransactionListener(),"DP");
				Utility.createNotification(appContext, displayMsg, getLauncherIntent(appContext));
			}
			else if(pushMessageType.equalsIgnoreCase("DL")){
				//Device is lost
				new SendMail(appContext).doInBackground();
				showNotification=false;

			}
		}

		// Chat pushes go to handleChatPush, and feed handling then runs whenever "HI" is present,
		// so one push can take both paths.
		if (isServiceRunning()) {

			if (conv_id != null) {
				handleChatPush(attachmentID, appContext,
						conv_id, count, message);
			} else if (newsFeedID != null && event_id != null && note_id != null) {
				showNotification=false;
			}
			if (newsFeedID != null) {



				// "first_login" is re-read on every push. While it is true, feed notifications and
				// the GCM callback are skipped.
				Engage.isFirstTimeLogin = appContext.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE)
						.getBoolean("first_login",false);

				String responseId = message.getData().get("RI");

				// The total comes from the count. The feed and direct-message counts overwrite the
				// cache only when non-zero, e.g. "0" leaves feedUnreadCount as it was. A parse
				// failure stops the remaining updates, but the listener is still refreshed.
				if (count != null && count.trim().length() != 0 && !count.equals("null")) {
					try {

						Cache.allUnreadNotifyCount = Integer.parseInt(count);


						if (unreadFeedsCount != null && !unreadFeedsCount.equals("null")&& unreadFeedsCount.trim().length() > 0) {
							int unread_feed_count = Integer.parseInt(unreadFeedsCount);
							if (unread_feed_count != 0) {
								Cache.feedUnreadCount = unread_feed_count;
							}
						}

						if (dirMsgUnreadCount != null && !dirMsgUnreadCount.equals("null") && dirMsgUnreadCount.trim().length() != 0) {
							int dirMsgFeedCount = Integer.parseInt(dirMsgUnreadCount);
							if (dirMsgFeedCount != 0) {
								Cache.dirMsgFeedCount = dirMsgFeedCount;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}


					IUpdateFeedCountListener counter = Cache.notifier;
					if(counter!=null)
						counter.updateCounts();
				}

				final String feedCompositeID = newsFeedID;

				// The first push for a feed id creates its empty reference list in
				// FeedsCache.pushFeedsIdTable and notifies, with text present and PushService
				// available. Later pushes for the same id notify only through a new "RI".
				if (!FeedsCache.pushFeedsIdTable.containsKey(feedCompositeID)) {

					Log.d("MAFirebaseService", "handle new message ");

					Vector<String> referenceIds = new Vector<>();
					FeedsCache.pushFeedsIdTable.put(feedCompositeID, referenceIds);
					if (PushService.getPushService() != null && (displayMsg != null && displayMsg.trim().length() != 0)) {

						Cache.isWhatsNewRequestSent = true;

						if (!Engage.isFirstTimeLogin) {
							PushService.getPushService().showNotif(displayMsg, newsFeedID,
									"c2dm", event_id,note_id,null,null,null,feedID,feedtype);
							if (Cache.gcmCallbackListener != null) {
								Cache.gcmCallbackListener.onGCMReceived();
							}

						}
					}
				}

				// Each distinct "RI" for a feed notifies once: "r1" twice notifies only the first
				// time. A new one is added to the list, and the feed is removed from
				// unreadFeedsList.
				if (responseId != null) {

					boolean continueHandling = false;

					Vector<String> referenceIds = FeedsCache.pushFeedsIdTable.get(feedCompositeID);
					if (referenceIds == null) {
						referenceIds = new Vector<>();
					}

					for (int i = 0; i < referenceIds.size(); i++) {
						String referenceid = referenceIds.get(i);
						if (referenceid.equals(responseId)) {
							continueHandling = true;
							break;
						}
					}

					if (!continueHandling) {

						referenceIds.add(responseId);

						if(FeedsCache.unreadFeedsList.containsKey(feedCompositeID)){
							FeedsCache.unreadFeedsList.remove(feedCompositeID);
						}
						FeedsCache.pushFeedsIdTable.put(feedCompositeID, referenceIds);

						if (PushService.getPushService() != null && (displayMsg != null && displayMsg.trim().length() != 0)) {

							Cache.isWhatsNewRequestSent = true;

							if (!Engage.isFirstTimeLogin) {
								PushService.getPushService().showNotif(displayMsg, newsFeedID,
										"c2dm", event_id,note_id,null,null,null,feedID,feedtype);

								if (Cache.gcmCallbackListener != null) {
									Cache.gcmCallbackListener.onGCMReceived();
								}
							}
						}
					}

				}
			} else {

				// A push without a feed id or conversation id notifies only when it has text and
				// showNotification is still true.
				if (conv_id == null) {
					if (PushService.getPushService() != null && (displayMsg != null && displayMsg.trim().length() != 0)) {

						Cache.isWhatsNewRequestSent = true;

						if (!Engage.isFirstTimeLogin && showNotification) {
							PushService.getPushService().showNotif(displayMsg, newsFeedID,
									"c2dm", event_id,note_id,null,null,null,feedID,feedtype);
							if (Cache.gcmCallbackListener != null) {
								Cache.gcmCallbackListener.onGCMReceived();
							}

						}
					}
				}
				// Updates the counts as in the feed branch and also sets isWhatsNewRequestSent,
				// even when no notification was shown.
				if (count != null && count.trim().length() != 0) {
					try {
						Cache.isWhatsNewRequestSent = true;

						Cache.allUnreadNotifyCount = Integer.parseInt(count);


						if (unreadFeedsCount != null && !unreadFeedsCount.equals("null")&& unreadFeedsCount.trim().length() > 0) {
							int unread_feed_count = Integer.parseInt(unreadFeedsCount);
							if (unread_feed_count != 0) {
								Cache.feedUnreadCount = unread_feed_count;
							}
						}

						if (dirMsgUnreadCount != null && !dirMsgUnreadCount.equals("null") && dirMsgUnreadCount.trim().length() != 0) {
							int dirMsgFeedCount = Integer.parseInt(dirMsgUnreadCount);
							if (dirMsgFeedCount != 0) {
								Cache.dirMsgFeedCount = dirMsgFeedCount;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}


					IUpdateFeedCountListener counter = Cache.notifier;
					if(counter!=null)
						counter.updateCounts();
				}
			}
		} else {

			// The push is kept for replay. On versions where isAndroidO is false the service is
			// started once. Since that start returns before the service runs, the check below
			// usually holds and a notification is built straight from the payload.
			pendingMessage = message;
			if (!Utility.isAndroidO(appContext) && !isServiceInitialised) {
				startService(appContext);
			}
			if (!isServiceRunning()) {
				showNotificationServiceNotRunning(pendingMessage, appContext);
			}
		}
	}
	/**
	 * Reads PushService's static running flag, which gates both handleMessage and handleChatPush.
	 */
	protected boolean isServiceRunning() {
		return PushService.isRunning;
	}

	/**
	 * Only subtypes 18 and 19 are forwarded, and only when the current base activity is an
	 * MAComposeScreen showing the same conversation id. The service's gotImListener then receives
	 * the message so the open screen can drop the deleted messages.
	 */
	protected void notifyFordeletePush(EngageMMessage msg) {


		if(msg.subType==0){
			return;
		}

		// 18: deleted messages, 19: cleared conversation
		if(msg.subType == 18 || msg.subType==19 ){
			if(msg.conv!=null && BaseActivity.getBaseInstance()!=null && BaseActivity.getBaseInstance().get()!=null && BaseActivity.getBaseInstance().get() instanceof MAComposeScreen){
				if(((MAComposeScreen)BaseActivity.getBaseInstance().get()).conv!=null && ((MModel)msg.conv).id.equals(((MModel)((MAComposeScreen)BaseActivity.getBaseInstance().get()).conv).id)){
					IGotIMPushCallback listener = getServiceInstance().gotImListener;
					if(listener!=null)
						listener.gotIM(msg);
				}
			}
		}
	}
	/**
	 * Empty here. handleChatPush calls it when the app is minimized and no count listener exists.
	 */
	protected void showNotificationWithAction(EngageMMessage message, String conv_id) {
	}
	/**
	 * Credentials are read by the caller before clearTempData blanks them. The request uses the
	 * activity held in BaseActivity.baseIntsance and its application context, which must be
	 * non-null.
	 */
	protected void sendLoginRequest(SharedPreferences mPrefs,
									String username, String password, Context context) {

		clearTempData(mPrefs);
		RequestUtility.sendLoginRequest(BaseActivity.baseIntsance.get(),
				BaseActivity.baseIntsance.get().getApplicationContext(),
				username, password);
	}

	/**
	 * Refreshes feeds with no listener.
	 */
	protected void refreshFeeds(Context context) {
		RequestUtility.refreshFeeds(null, context);
	}

	/**
	 * Sends the stored device token to the server.
	 */
	protected void sendUpdateDeviceTokenRequest(Context context) {
		RequestUtility.sendUpdateDeviceTokenRequest(context);
	}

	@Override
	public void onNewToken(String wid) {

		appContext=getApplicationContext();
		Log.d("MAFirebaseService", "token -- received");

		String deviceToken = wid;
		// The token is stored before anything else, so the device-token request and the login
		// request below send the new value.
		Utility.storeDeviceToken(appContext,deviceToken);
		Log.d("MAFirebaseService", "registered Successfully");
		SharedPreferences mPrefs = PulsePreferencesUtility.INSTANCE.get(appContext);

		boolean isLastLoggedIn = mPrefs.getBoolean("last_logged_in", true);

		// The update is sent only when "last_logged_in" is stored as false, matching the gate in
		// onMessageReceived.
		if(!isLastLoggedIn){

			sendUpdateDeviceTokenRequest(appContext);
		}

		SharedPreferences processNameprfs = PulsePreferencesUtility.INSTANCE.get(appContext);
		boolean isLoginClicked = processNameprfs.getBoolean("login_clicked", false);

		if (isLoginClicked) {
			// A login interrupted for lack of a token is resent with the stored login id and the
			// password LoginView holds in memory, which clearTempData then blanks.
			SoftReference<BaseActivity> baseInstance = BaseActivity.baseIntsance;
			// The resend needs a live base activity, because sendLoginRequest builds its request
			// from it.
			if (baseInstance!=null && baseInstance.get()!=null) {

				String loginId = mPrefs.getString("login_id", "");

				String pwd = LoginView.pendingPassword;
				sendLoginRequest(mPrefs, loginId, pwd, appContext);
			}


		}else{

			SharedPreferences settingsPrefs = SettingPreferencesUtility.INSTANCE.get(appContext);

			boolean isPushOn = settingsPrefs.getBoolean("push_notification_pref",
					true);

			// Without a pending login, feeds are refreshed only when push notifications are on and
			// "last_logged_in" is false.
			if(isPushOn && !PulsePreferencesUtility.INSTANCE.get(appContext).getBoolean("last_logged_in", true)){
				refreshFeeds(appContext);
			}
		}

	}

	/**
	 * No work is needed at this stage of the service lifecycle.
	 */
	@Override
	public void onServiceInitialized() {

	}

	@Override
	public void onServiceStart() {

	}

	/**
	 * Requests details for the last sender this instance resolved, then replays the saved push,
	 * now that PushService is running.
	 */
	@Override
	public void onServiceStartCompleted() {
		Log.d("MAFirebaseService", "onServiceStartCompleted() BEGIN ");

		if(tempUser!=null){
			Log.d("MAFirebaseService", new StringBuilder("onServiceStartCompleted :: tempUser").append(tempUser).toString());

			Utility.sendColleagueDetailsRequest(tempUser);


		}

		showChatNotification();
		Log.d("MAFirebaseService", "onServiceStartCompleted() END ");

	}

	/**
	 * Does nothing unless handleMessage saved a push on this instance. It also skips ids already
	 * recorded or a service that is not running. pendingMessage is not cleared, but recording its
	 * id stops a second replay from notifying again.
	 */
	protected void showChatNotification() {

		Log.d("MAFirebaseService", new StringBuilder("showChatNotification() BEGIN ").toString());
		if(pendingMessage!=null && pushContext!=null){

			String msgID =pendingMessage.getData().get("MI");
			if(msgID != null && !Cache.pushMsgIdTable.containsKey(msgID) && PushService.isRunning){

				final EngageMMessage message = buildEngageMessage(pendingMessage, pushContext);

				Cache.pushMsgIdTable.put(msgID, message);
				Log.d("MAFirebaseService", "Chat Message handled via GCM");
				// Deletion pushes go to the open compose screen rather than raising a
				// notification.
				if(message.subType != 0 && (message.subType == 19 || message.subType == 18)){
					notifyFordeletePush(message);
				}else if(PushService.getPushService()!=null){
					PushService.getPushService().showChatNotif(message);
				}
			}
		}

		Log.d("MAFirebaseService", new StringBuilder("showChatNotification() END ").toString());

	}

	/**
	 * Stores the conversation id under "conv_req" in the settings preferences, using the
	 * appContext field rather than the parameter.
	 */
	protected void sendTeamRequest(MConversation conv, Context context) {
		SharedPreferences change_image_pref = SettingPreferencesUtility.INSTANCE.get(appContext);

		change_image_pref.edit().putString("conv_req", conv.id).apply();
	}

	/**
	 * Empty hook called whenever buildEngageMessage creates a placeholder sender.
	 */
	protected void sendColleagueRequest(EngageUser user, String struserID) {

	}
	/**
	 * Drops everything up to and including the first colon, or nothing when there is none, since
	 * -1 + 1 is 0. For groups it also drops the text from the last ">", e.g. "Tester: hello>Team"
	 * gives "hello".
	 */
	public String parseGCMMessage(String msgFromServer, MConversation conv) {
		String officialMSG = msgFromServer.substring(msgFromServer.indexOf(":") + 1).trim();
		if (conv.isGroup) {
			int endTempIndex = officialMSG.lastIndexOf(">");
			if (endTempIndex != -1) {
				officialMSG = officialMSG.substring(0, endTempIndex);
			}
		}
		return officialMSG;
	}

	/**
	 * Returns the trimmed text before the first colon, e.g. "Tester: hi" gives "Tester". It
	 * returns "Unknown" when there is no colon; the argument must be non-null.
	 */
	public String parseGCMMessageForUserName(String msgFromServer) {

		Log.d("MAFirebaseService", new StringBuilder("parseGCMMessageForUserName() BEGIN ").append(msgFromServer).toString());
		int nameEndIndex = msgFromServer.indexOf(":");
		String userName="Unknown";
		if (nameEndIndex != -1) {

			userName = msgFromServer.substring(0, nameEndIndex);
		}

		Log.d("MAFirebaseService", new StringBuilder("parseGCMMessageForUserName() END ").append(userName.trim()).toString());

		return userName.trim();
	}
	/**
	 * A "CI" key selects the chat notification; anything else is treated as a feed notification.
	 */
	protected void showNotificationServiceNotRunning(RemoteMessage message, Context appContext) {

		Log.d("MAFirebaseService", new StringBuilder("showNotificationServiceNotRunning() - BEGIN").toString());

		String conv_id = message.getData().get("CI");
		if(conv_id !=null)
			showChatNotificationServiceNotRunning(message, appContext);
		else
			showFeedNotificationServiceNotRunning(message, appContext);
		Log.d("MAFirebaseService", new StringBuilder("showNotificationServiceNotRunning() - END").toString());

	}
	/**
	 * Builds a chat notification from the payload alone, without touching the message caches. Any
	 * exception is caught and printed, so a malformed push shows nothing.
	 */
	public void showChatNotificationServiceNotRunning(RemoteMessage message, Context context) {


		Log.d("MAFirebaseService", "showChatNotificationServiceNotRunning() - BEGIN");
		String msgID = message.getData().get("MI");

		String userID = message.getData().get("UI");
		String msgtext =  message.getData().get("payload");
		msgtext = Utility.decodeTags(msgtext);

		// screen share and video call links
		String link = ("https://" + Engage.domain + "." + Engage.url).toLowerCase() + "/ss/";
		String videoCallLink = ("https://" + Engage.domain + "." + Engage.url).toLowerCase() + "/vc/";

		if( msgtext.contains(link) || msgtext.contains(videoCallLink)){

			msgtext = UiUtility.changeScreenShareUrlToJoinButton(context, msgtext, true);
		}
		String conv_id =  message.getData().get("CI");
		String count =  message.getData().get("collapse_key");

		String unreadFeedsCount =  message.getData().get("unread_feeds_count");
		String attachmentID =""+ message.getData().get("IA");
		String dirMsgUnreadCount =""+ message.getData().get("dm_count");

		String pushMessageType =""+ message.getData().get("ST");
		String conType =  message.getData().get("TP");
		PendingIntent contentIntent=null;
		try {


			// Empty text returns before any intent is built. "MI" must then be present, since
			// isEmpty is called on it.
			if (msgtext.trim().isEmpty()) {
				return;
			} else {

				int notif_id = 0;
				if (!msgID.isEmpty()) {
					// The id is cast from long to int, so values beyond the int range wrap, e.g.
					// 4294967297 gives 1.
					notif_id = (int) Long.parseLong(msgID);
				}

				SharedPreferences mprefs = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
				String selectedIcon = mprefs.getString("domain_landing_page", "D");
				Intent intent = null;
				// "domain_landing_page" picks the activity opened from the notification: company
				// info for "I", the dashboard web view for "O", the feed list for "D" (the
				// default), and the utility's landing page otherwise.
				if(selectedIcon.equalsIgnoreCase("I")){
					intent = new Intent(context, CompanyInfoActivity.class);
					intent.putExtra("from_side_navigation", true);
				}else if(selectedIcon.equalsIgnoreCase("O")){

					intent = new Intent(context, DashboardWebView.class);
					intent.putExtra("from_side_navigation", true);
					// The dashboard uses the cached "HOME_URL" shortcut when there is one, else
					// this URL built from the domain.
					String defaultUrl = "https://"+ Utility.getDomainUrl(context) + "/mobile/pages/dashboard";
					intent.putExtra("url",Cache.shourtcutUrlMap.containsKey("HOME_URL") ? Cache.shourtcutUrlMap.get("HOME_URL"): defaultUrl);
					intent.putExtra("headertitle", ConfigurationCache.DashboardLabel);

				} else if (selectedIcon.equalsIgnoreCase("D")) {
					intent = new Intent(context, BaseFeedListActivity.class);
				}else {
					intent = Utility.getLandingPageIntent(context);
				}

				Utility.addPostNotificationIntent(null, intent, null);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("FROM_NOTIFICATION", true);
				intent.putExtra("isRedirect", true);
				intent.putExtra("unread_count", count);
				intent.putExtra("conv_id", conv_id);
				// The conversation name is the text before the first colon.
				if(msgtext.contains(":")){
					String textParts[] = msgtext.split(":");
					intent.putExtra("conv_name", textParts[0]);
				}
				MConversation conv = MAConversationCache.master.get(conv_id);
				if (conv != null) {
					conv.isDataStale = true;
				}

				// Type 1 is a one-to-one chat and also carries the sender id, type 2 a group for
				// "TP" "G". After the sound is chosen from that, ST "T" switches the type to 9.
				int type = 1;
				if (conType != null && conType.equalsIgnoreCase("G")) {
					type = 2;
				} else {
					type = 1;
					intent.putExtra("colleague_felix_id", userID);
				}
				intent.setAction("dummy1");
				contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
						intent, PendingIntent.FLAG_UPDATE_CURRENT);


				SharedPreferences mPrefs = SettingPreferencesUtility.INSTANCE.get(context);
				String soundPath = null;
				if (type == 1) {
					// A stored null becomes "NONE", meaning no sound.
					if (!mPrefs.contains("colleague_sound")
							|| mPrefs.getString("colleague_sound", null) != null)
						soundPath = mPrefs.getString("colleague_sound", null);
					else
						soundPath = "NONE";
					Cache.notifSoundPath = soundPath;
				} else if (type == 2) {
					if (!mPrefs.contains("team_sound")
							|| mPrefs.getString("team_sound", null) != null)
						soundPath = mPrefs.getString("team_sound", null);
					else
						soundPath = "NONE";
					Cache.notifSoundPath = soundPath;


				}
				if(pushMessageType.equals("T")){
					type = 9;
				}

				// Using notif_id as the request code gives each message id its own PendingIntent
				// for the notification's actions.
				Intent customIntent = new Intent(context, CustomNotification.class);
				customIntent.putExtra("messageId", msgID);
				customIntent.putExtra("senderId", userID);
				customIntent.putExtra("convId", conv_id);
				customIntent.putExtra("appId", "MangoMobile");
				customIntent.putExtra("notifyId", notif_id);
				customIntent.putExtra("isGroupConv", type == 2);
				customIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				PendingIntent pendingIntent = PendingIntent.getActivity(context, notif_id, customIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// The conversation may be null here when it is not cached.
				KUtility.INSTANCE.showChatNotification(context,msgtext,contentIntent,type,pushMessageType,pendingIntent,conv,conv_id,-1);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("MAFirebaseService", new StringBuilder("showChatNotificationServiceNotRunning() - END").toString());

	}
	public void showFeedNotificationServiceNotRunning(RemoteMessage message, Context context) {
		Log.d("MAFirebaseService",
				new StringBuilder("showFeedNotificationServiceNotRunning() - BEGIN").toString());

		String msgID = message.getData().get("MI");
		String userID = message.getData().get("UI");
		String msgtext = message.getData().get("payload");
		msgtext = Utility.decodeTags(msgtext);
		String event_id = message.getData().get("event_id");
		String note_id = message.getData().get("NI");

		String feedtype = "" + message.getData().get("object_type");
		String feedID = message.getData().get("object_id");
		String newsFeedID = message.getData().get("HI"); // getting news feed ID
		String notification_type = message.getData().get("type");

		// A push with "HI", "event_id" and "NI" together shows nothing, matching handleMessage,
		// which also suppresses those.
		if (newsFeedID != null && event_id != null && note_id != null) {
			return;
		} else {

			Log.d("MAFirebaseService", "showNotif() - BEGIN :: msg is --" + msgtext);


			String soundFilePath = null;
			// Feed notifications reset the shared sound path to null.
			Cache.notifSoundPath=soundFilePath;

			SharedPreferences sharedPreferences = PulsePreferencesUtility.INSTANCE.get(context);

			String selectedIcon = sharedPreferences.getString("domain_landing_page", "D");
			Intent intent;
			if(selectedIcon.equalsIgnoreCase("I")){
				intent = new Intent(context, CompanyInfoActivity.class);
				intent.putExtra("from_side_navigation", true);
			}else if(selectedIcon.equalsIgnoreCase("O")){

				intent = new Intent(context, DashboardWebView.class);
				intent.putExtra("from_side_navigation", true);
				String defaultUrl = "https://"+ Utility.getDomainUrl(context) +"/mobile/pages/dashboard";
				intent.putExtra("url",Cache.shourtcutUrlMap.containsKey("HOME_URL") ? Cache.shourtcutUrlMap.get("HOME_URL"): defaultUrl);
				intent.putExtra("headertitle", ConfigurationCache.DashboardLabel);

			} else if (selectedIcon.equalsIgnoreCase("D")) {
				intent = new Intent(context, BaseFeedListActivity.class);
			} else {
				intent = Utility.getLandingPageIntent(context);
			}
			Utility.addPostNotificationIntent(feedID, intent, feedtype);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("FROM_NOTIFICATION", true);
			if (notification_type != null) {
				intent.putExtra("NOTIFICATION_TYPE", notification_type);
			}
			intent.putExtra("feedId", newsFeedID);
			if (event_id != null) {
				intent.putExtra("eventIDFromNotification", event_id);
			}
			if (note_id != null) {
				intent.putExtra("noteIDFromNotification", note_id);
			}
			intent.putExtra("from",
					userID);
			intent.setAction("dummy2");
			// Re-stores the feed's current updating flag through updateIsUpdatingFlag.
			if(newsFeedID!=null){

				boolean isUpdatingInProgress = FeedsCache.getInstance().isUpdating(newsFeedID);
				FeedsCache.getInstance().updateIsUpdatingFlag(newsFeedID,isUpdatingInProgress);
			}
			final PendingIntent items = PendingIntent.getActivity(
					context, (int) System.currentTimeMillis(),
					intent, PendingIntent.FLAG_UPDATE_CURRENT);


			String str = msgtext;
			// Only text that is empty after trimming returns here, after the PendingIntent was
			// already created. A null payload passes this check.
			if(str!=null && str.trim().isEmpty()){
				return;
			}
			// decodeTags runs a second time here after the decode at the top, and decodeArrowTags
			// runs once.
			str  = Utility.decodeArrowTags(str);
			str = Utility.decodeTags(str);


			KUtility.INSTANCE.showNotification(context,newsFeedID,str,items);

		}
		Log.d("MAFirebaseService",
				new StringBuilder("showFeedNotificationServiceNotRunning() - END").toString());
	}


}
