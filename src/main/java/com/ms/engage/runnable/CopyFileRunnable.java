/*
 * Posts a copy request, built from actionCode and jsonParams, to the server on an AsyncTask thread
 * and reads the UTF-8 reply. When the reply's status is accepted, it applies the returned
 * attachment data to the matching cached messages and hands the shared messagesByConversation map
 * to the FileCopyListener. On a failed request, a bad status or a parse error, it rolls back the
 * client messages named in jsonParams[0] and calls OnFailure. Conversations are resolved through
 * findConversation in a fixed order: master cache, then database, then teams cache. Two static
 * helpers turn org.json trees into HashMap and ArrayList values so the reply can be walked with
 * plain casts.
 */
package com.ms.engage.runnable;

import app.text.CommonHelpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.callback.FileCopyListener;
import com.ms.engage.communication.JsonEncoder;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.NetWorkInfoUtility;
import com.ms.engage.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import ms.imfusion.communication.MHttpsConnection;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only doInBackground does the work; its Boolean result is always false, so outcomes reach callers
 * only through the listener.
 */
public class CopyFileRunnable extends AsyncTask<String, Integer, Boolean>{

	/**
	 * Rewritten in doInBackground, with spaces replaced by '+', before the URL is opened.
	 */
	private String url;
	private Context context;
    private int actionCode;
    /**
     * Passed whole to JsonEncoder for the request body; element 0 is also parsed by handleFailure
     * as comma-separated JSON objects, so it must hold at least one element.
     */
    private String[] jsonParams = null;
    public String SUCCESS="success";

    /**
     * Stays null unless the reply has an "invalidConversation" array; it is passed to the listener
     * as it stands, so the listener can receive null.
     */
    private StringBuffer invalidConversationNames = null;
    protected Handler handler ;

    private URL requestUrl;

	/**
	 * Keyed by conversation id and shared with the caller: getAttachments removes entries for
	 * invalid conversations, searches the rest for unmatched messages, then returns the same map
	 * to the listener.
	 */
	private Hashtable<String, ArrayList<EngageMMessage>> messagesByConversation ;

    private FileCopyListener listener;
	View view;

	/**
	 * The context must implement FileCopyListener, or the cast in the body throws
	 * ClassCastException at construction.
	 */
	@SuppressWarnings("unchecked")
	public CopyFileRunnable(Context context, String url,int actionCode, String[] jsonParams, Vector<MModel> fileList,ArrayList<String> msgArrays,String messageBody,Hashtable<String, ArrayList<EngageMMessage>> messagesByConversation, Handler handle){
		this.context = context;
	    this.view = null;
		this.url = url;
        this.actionCode = actionCode;
        this.jsonParams = jsonParams;
        this.listener = (FileCopyListener)context;
        this.messagesByConversation = messagesByConversation;
        this.handler = handle;

	}

	public void setView(View view) {
		this.view = view;
	}

    @Override
    protected Boolean doInBackground(final String... arg0) {

        Log.d("CopyFileRunnable","run() : START");
        HttpURLConnection httpConnection = null;

        try {
        	
            // Checked before any network work so a task interrupted before it starts does nothing
            // but roll back through handleFailure.
            if (Thread.interrupted()) throw new InterruptedException();

            // LOG : 1
            final boolean isConnectable = NetWorkInfoUtility.isNetWorkAvailableNow(context);
            Log.d("CopyFileRunnable","run() :  CONNECTABLE flag :  " + isConnectable);
            // With no network, only handleOnCancelled runs; it is empty here, so neither listener
            // method is called and no rollback happens.
            if (!isConnectable) {
                handleOnCancelled();
                return false;
            }

            // LOG : 2
            Log.d("CopyFileRunnable","run() : url " + url);

            url = url.replaceAll(" ", "+");
            requestUrl=new URL(url);
 
          // Connections for https URLs come from MHttpsConnection.getConnection; any other scheme
          // uses the plain connection from URL.openConnection.
          if(url.startsWith("https"))
        	httpConnection = MHttpsConnection.getConnection(url);
          else
        	httpConnection = (HttpURLConnection) requestUrl.openConnection(); 
            
	  		// The stored cookie is sent only when one exists; otherwise the request goes out
	  		// without a Cookie header.
	  		if(Utility.getCookie() != null){  	
    			httpConnection.setRequestProperty("Cookie", Utility.getCookie()); 			
    		}  
	  		
			Log.e("url is", url);
			
		    httpConnection.setDoInput(true);

		    httpConnection.setRequestProperty("Connection", "Keep-Alive");

			httpConnection.setDoOutput(true);
			httpConnection.setRequestProperty("Content-Type", "text/plain");
			// The read timeout is 180000 ms, that is three minutes, per read; no connect timeout
			// is set here.
			httpConnection.setReadTimeout(180000);
			 
			httpConnection.setRequestMethod("POST");

            // getBytes() uses the platform default charset, unlike the reply, which is decoded as
            // UTF-8.
            String message = JsonEncoder.getInstance().encode(actionCode, jsonParams,new Object());
			byte[] requestStringBuffer = message.getBytes();
			OutputStream outputStream = httpConnection.getOutputStream();
			outputStream.write(requestStringBuffer);
			outputStream.flush();
			outputStream.close();
			
			// getResponseCode sends the request and blocks until the status line arrives or an
			// IOException is raised.
			int responseCode = httpConnection.getResponseCode();
			Log.i("CopyFileRunnable","sendRequest() :: responseCode()----"+responseCode);
            // An interrupt seen after the response is read ends in handleFailure through the catch
            // below, so the messages are rolled back.
            if (Thread.interrupted()) throw new InterruptedException();
			
			// Any status other than 200 rolls back and stops without reading the body.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				handleFailure();
				return false;
			}
			InputStream mInput = httpConnection.getInputStream();
			
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			int ch;
			// Bytes are collected first and decoded as UTF-8, so multi-byte characters in the body
			// stay whole.
			while ((ch = mInput.read()) != -1) {
				sb.write(ch);
			}
			mInput.close();
			String response	= sb.toString("UTF-8");
			Log.d("CopyFileRunnable==>",response);
			
			if (responseCode == HttpURLConnection.HTTP_OK) {
				
				// The reply is accepted when its status string is exactly "200" or "true" in any
				// case; anything else rolls back.
				String responseStatus = FileUtility.getStatus(response);
				if(!responseStatus.equals("200")&&!responseStatus.equalsIgnoreCase("true")){
					handleFailure();
				}else{
					getAttachments(response);
				}
				
			} else {
				handleFailure();
			}
			

        } catch (IOException | InterruptedException exc) {
            // IOException also covers a malformed URL and a timeout, so all of these roll back
            // through handleFailure.
            handleFailure();

        } finally {
            // Runs on every path, including the early returns, so the connection is always
            // released once opened.
            if (httpConnection != null) httpConnection.disconnect();

        }
		// Every path returns false, including the caught exceptions, so callers cannot tell success
		// from the Boolean.
		return false;
	}

    @Override
    protected void onProgressUpdate(Integer... values) {
    	
    }


    protected void onPostExecute(Integer result) {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the calling thread before doInBackground and installs a fresh CookieManager as
        // the process-wide default on each execution.
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);

    }

    protected void handleOnCancelled() {
    	
    }

    /**
     * Reports whether any network is usable, with a CDMA-specific rule for releases below 2; any
     * exception inside the try, such as an unparsable release string, yields false.
     */
    public boolean isConnectable(final TelephonyManager mTelephonyManager, final Context context) {
        final NetworkInfo mActNwInfo[];
        final ConnectivityManager mConnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mActNwInfo = mConnManager.getAllNetworkInfo();

        try {
            Log.d("MS", "getCurrentLocation() : Device model name :: " + Build.MODEL);
            // ---------------------------- If the device is 1.x ----------------------
            final float OS_VERSION = Float.valueOf((Build.VERSION.RELEASE.trim().length() > 3) ? Float.parseFloat(Build.VERSION.RELEASE.trim().substring(0, 3)) : Float.parseFloat(Build.VERSION.RELEASE.trim()));
            if (OS_VERSION < 2) {
                boolean isCDMA = false;
                boolean isWIFI = false;
                boolean isConnectable = false;
                
                if(mTelephonyManager.getNetworkType()==TelephonyManager.NETWORK_TYPE_EVDO_A || mTelephonyManager.getNetworkType()==TelephonyManager.NETWORK_TYPE_1xRTT){
                	isCDMA = true;
                	Log.d("MS", " NetworkInfo :: setting CDMA = true before loop");
                }
                // A connected non-CDMA network sets isConnectable; the loop stops there only when
                // no CDMA was seen, so WIFI can still be found in later entries.
                int len = mActNwInfo.length;
                for (int var = 0; var < len; var++) {
                    final NetworkInfo info = mActNwInfo[var];

                    Log.d("MS", " NetworkInfo :: type name :: " + info.getTypeName());
                    Log.d("MS", " NetworkInfo :: sub-type name :: " + info.getSubtypeName());
                    Log.d("MS", " NetworkInfo :: state :: " + info.getState());
                    Log.d("MS", " NetworkInfo :: deatiled state :: " + info.getDetailedState());
                    Log.d("MS", " NetworkInfo :: info.isConnectedOrConnecting() :: " + info.isConnectedOrConnecting());

                    if (info.getSubtypeName().contains("CDMA")) {
                        isCDMA = true;
                        Log.d("MS", " NetworkInfo :: setting CDMA = true in loop");
                    }
                    if (info.getTypeName().contains("WIFI")) {
                        isWIFI = true;
                        Log.d("MS", " NetworkInfo :: setting WIFI = true in loop");
                    }
                    if (info.isConnectedOrConnecting() && !info.getSubtypeName().contains("CDMA")) {
                        Log.d("MS", " NetworkInfo :: connection detected for " + info.getTypeName());
                        Log.d("MS", " NetworkInfo :: setting isConnectable = true in loop");
                        isConnectable = true;
                        if (!isCDMA) break;
                    }
                }
                Log.d("MS", " NetworkInfo :: isCDMA : " + isCDMA + " isWIFI : " + isWIFI + " isConnectable : " + isConnectable);
                boolean connectable;
                // Worked cases: CDMA with WIFI follows isConnectable; CDMA without WIFI is always
                // false; without CDMA the result is isConnectable alone.
                if (isCDMA && isWIFI && isConnectable)
                	connectable = true;
                else if (isCDMA && isWIFI && !isConnectable)
                	connectable = false;
                else if(isCDMA && !isWIFI)
                	connectable = false;
                else if (isConnectable)
                	connectable = true;
                else
                	connectable = false;
                return connectable;

            } else {
                // ---------------------------- If the device is 2.x ----------------------
                Log.d("MS", "UploadFile : isConnectable() : This device is OS >= 2.0");
                // On 2.0 and later isCDMA is only logged; the result is true as soon as any
                // network is connected or connecting.
                boolean isCDMA = (mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA);
                boolean isConnectable = false;

                    for (NetworkInfo info:mActNwInfo) {

                        Log.d("MS", " NetworkInfo :: type name :: " + info.getTypeName());
                        Log.d("MS", " NetworkInfo :: sub-type name :: " + info.getSubtypeName());
                        Log.d("MS", " NetworkInfo :: state :: " + info.getState());
                        Log.d("MS", " NetworkInfo :: detailed state :: " + info.getDetailedState());
                        Log.d("MS", " NetworkInfo :: info.isConnectedOrConnecting() :: " + info.isConnectedOrConnecting());

                        if (info.isConnectedOrConnecting()) {
                            Log.d("MS", " NetworkInfo :: connection detected for " + info.getTypeName());
                            Log.d("MS", " NetworkInfo :: setting isConnectable = true in loop");
                            isConnectable = true;
                            break;
                        }
                    }

                Log.d("MS", " NetworkInfo :: isCDMA : " + isCDMA + " isConnectable : " + isConnectable);

                    if (isConnectable) {
                    return true;
                }
                return false;
            }

        } catch (Exception excp) {
            return false;
        }
    }
    
    /**
     * Reads the accepted reply in two parts: the optional "invalidConversation" list is removed
     * from the caches first, then each "conversations" entry updates its messages, and the
     * listener is called only if both parts parse.
     */
    public void getAttachments(final String response) {
    	JSONObject json;
    	try {
            json = new JSONObject(response);

            // A JSONException anywhere in this method skips the success call and runs
            // handleFailure instead.
            if (json.has("invalidConversation")) {
                JSONArray invalidConversations = (JSONArray)json.get("invalidConversation");

                if (invalidConversations != null) {
                    ArrayList<Object> nameValuePairs = new ArrayList<>();
                    // Each element becomes a HashMap, so values are read by key; a missing key
                    // yields null, and "" + null gives the text "null".
                    jsonArrayToList(nameValuePairs, invalidConversations);
                    invalidConversationNames = new StringBuffer();
                    ArrayList<String>convIds = new ArrayList<String>();
                    for (int i = 0; i <= nameValuePairs.size() - 1; i++) {
                        HashMap map = (HashMap) nameValuePairs.get(i);

                        String conversationId = "" + map.get("conversationId");

                        String msgId = "" + map.get("clientMsgId");

                        // Ids are collected once each, so a conversation with several rejected
                        // messages appears once in the name list.
                        if (convIds != null && !convIds.contains(conversationId)) {
                            convIds.add(conversationId);
                        }
                        MConversation conv = findConversation(conversationId);

                        if (conv != null) {
                            conv.convers.remove(msgId);
                            // The whole message list for that conversation is dropped from the
                            // shared map, not just the rejected message.
                            messagesByConversation.remove(conv.id);

                            // The last message is replaced whenever at least one message
                            // remains.
                            if (conv.lastMessage != null && conv.lastMessage.id.equals(msgId) && conv.convers.size() > 0) {
                                // Example: if the rejected message was the last one and two
                                // messages remain, the second of them becomes lastMessage and sets
                                // the active time.
                                conv.lastMessage = conv.convers.get(conv.convers.size() - 1);
                                conv.setLastActiveAt(conv.lastMessage.dateTime);
                            }
                        }
                    }

                    // Names are built in a second pass over the distinct ids, giving "Alpha,Beta";
                    // ids with no conversation found are skipped.
                    for (int i = 0; i < convIds.size(); ++i) {

                        MConversation conv = findConversation(convIds.get(i));
                        if (conv == null) continue;

                        if (invalidConversationNames.length() == 0)
                            invalidConversationNames.append(conv.name);
                        else
                            invalidConversationNames.append("," + conv.name);
                    }
                }
            }

            // "conversations" is required. If it is absent, json.get throws and handleFailure
            // runs instead.
            JSONArray conversations = (JSONArray)json.get("conversations");
            ArrayList<Object> nameValuePairs = new ArrayList<>();
            jsonArrayToList(nameValuePairs, conversations);
            HashMap hmap = new HashMap();

            for (int i = 0; i <= nameValuePairs.size() - 1; i++) {
                HashMap tempMap = (HashMap) nameValuePairs.get(i);
                String id = "" + tempMap.get("conversationId");
                MConversation conv = findConversation(id);
                if (conv != null) {
                    // Each entry of a known conversation is expected to carry an "attachments"
                    // array; it is walked item by item.
                    ArrayList attachmentList = (ArrayList) tempMap.get("attachments");
                    ArrayList finalList = new ArrayList();

                    for (int j = 0; j < attachmentList.size(); j++) {
                        HashMap map = (HashMap) attachmentList.get(j);
                        HashMap innerMap = (HashMap) map.get("attachment");
                        String msgId = null;

                        // msgId stays null when the server omits it, and that null is then written
                        // to the matched message's id.
                        if (map.get("msgId") != null) {
                            msgId = "" + map.get("msgId");
                        }
                        String clientId = null;

                        if (map.get("clientMsgId") != null) {
                            clientId = "" + map.get("clientMsgId");
                        }

                        // Attachments without a clientMsgId are skipped, since messages are
                        // matched only by the client id.
                        if (clientId != null) {

                            // A message found in the conversation gets the server id and is stored
                            // in the database before its attachment fields are filled.
                            EngageMMessage mMessage = (EngageMMessage) conv.getMessageById(clientId);
                            if (mMessage != null) {
                                mMessage.id = msgId;
                                Utility.addMessageToDB(mMessage, conv.id, context);
                                populateAttachment(mMessage, innerMap);
                            }else {
                                // Otherwise the caller's list for this conversation is searched
                                // case-insensitively by id; a missing list gives zero iterations,
                                // and matches keep their client id.
                                ArrayList<EngageMMessage> eventList = messagesByConversation.get(id);
                                for(int k=0,size=eventList == null ? 0 : eventList.size();k<size;k++){
                                    EngageMMessage msg = eventList.get(k);
                                    if(msg.id.equalsIgnoreCase(clientId)){
                                        populateAttachment(msg, innerMap);
                                    }
                                }
                            }
                        }
                    }
                    hmap.put(id, finalList);
                }
            }

            // Reached only when both parts parsed; invalidConversationNames is null if the reply
            // had no "invalidConversation" key.
            listener.OnSuccessfulCopy(messagesByConversation,invalidConversationNames);

        } catch (JSONException e) {
            e.printStackTrace();
            handleFailure();
        }
    }
    /**
     * Rolls back the messages listed in jsonParams[0] and then calls OnFailure. Any exception
     * skips the rest of the rollback, and OnFailure is still called.
     */
    private void handleFailure() {
    	try{
    		
    	// Example:
    	// {"conversationId":"7","clientMsgId":"c1"},{"conversationId":"9","clientMsgId":"c2"} is
    	// wrapped in brackets to parse as a two-element array.
    	String commaSepConversationIdClientMsgIds = jsonParams[0];
    	String json = "["+commaSepConversationIdClientMsgIds+"]";
    	JSONArray jArray = new JSONArray(json);
        ArrayList<?> nameValuePairs = new ArrayList();
        jsonArrayToList((ArrayList) nameValuePairs, jArray);
    	for (int i = 0; i <nameValuePairs.size(); i++) {
    		HashMap map = (HashMap) nameValuePairs.get(i);
    	// Both values are cast to String, so numeric ids in jsonParams[0] throw and end the
    	// rollback at that entry.
    	String conversationId=(String) map.get("conversationId");
    	String	clientMsgIds= (String) map.get("clientMsgId");
    	MConversation conv = findConversation(conversationId);
        if (conv != null) {
        	conv.convers.remove(clientMsgIds);

            // As in getAttachments, a null lastMessage is skipped and the last message is
            // replaced whenever at least one message remains.
            if (conv.lastMessage != null && conv.lastMessage.id.equals(clientMsgIds) && conv.convers.size() > 0) {
                conv.lastMessage = conv.convers.get(conv.convers.size() - 1);
                conv.setLastActiveAt(conv.lastMessage.dateTime);
            }
        }
    	}
    	
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	listener.OnFailure();
	}

	/**
	 * Copies server attachment fields into the message's file, with each value read from innerMap
	 * by CommonHelpers.appendMapValue on an empty builder.
	 */
	private void populateAttachment(final EngageMMessage mMessage, final HashMap innerMap) {
        mMessage.mfile.id = CommonHelpers.appendMapValue(innerMap, "id", CommonHelpers.newBuilderFromString(""));

        String shortUrl = CommonHelpers.appendMapValue(innerMap, "shortURL", CommonHelpers.newBuilderFromString(""));

        // documentUrl is replaced only when shortURL is neither empty nor the literal text "null";
        // otherwise it keeps its old value.
        if (!shortUrl.equalsIgnoreCase("null") && shortUrl.length() != 0) {
        	mMessage.mfile.documentUrl = CommonHelpers.appendMapValue(innerMap, "shortURL", CommonHelpers.newBuilderFromString(""));
        }
        String deepLink = CommonHelpers.appendMapValue(innerMap, "mlink", CommonHelpers.newBuilderFromString(""));
        
        mMessage.mLink = deepLink;
        mMessage.mfile.name = CommonHelpers.appendMapValue(innerMap, "fileName", CommonHelpers.newBuilderFromString(""));
        mMessage.mfile.contentType = CommonHelpers.appendMapValue(innerMap, "contentType", CommonHelpers.newBuilderFromString(""));
        String previewUrl = CommonHelpers.appendMapValue(innerMap, "previewURL2", CommonHelpers.newBuilderFromString(""));

        // The preview URL is applied only when it is non-empty; an empty value leaves the old one
        // in place.
        if (previewUrl != null && previewUrl.length() != 0) {
        	mMessage.mfile.docPreviewUrl = previewUrl;
        }

        // The mobile video URL is considered only when the key exists and is neither empty nor
        // "null".
        if (innerMap.containsKey("videoURLMobile")) {
            String videoMobileUrl = CommonHelpers.appendMapValue(innerMap, "videoURLMobile", CommonHelpers.newBuilderFromString(""));

            if (videoMobileUrl.length() != 0 && !videoMobileUrl.equalsIgnoreCase("null")) {
            	mMessage.mfile.videoMobileURL = videoMobileUrl;
            }
        }

        // Upload status 2 is set for every attachment the server returns, whatever the other
        // fields hold.
        mMessage.mfile.fileUploadStatus = 2;

        // no payload data: mark the message as acknowledged
        if(mMessage.data == null || mMessage.data.length==0) {
        	mMessage.ackStatus = 2;
        	// if ack received set the timestamp also
    	    mMessage.dateTime = System.currentTimeMillis();
        }

        // The file is registered in DocsCache under its server id, as read a few lines above.
        DocsCache.masterDocsList.put(mMessage.mfile.id,mMessage.mfile );

	}
	
	/**
	 * JSONObject elements become HashMaps through jsonObjectToMap; any other element, including a
	 * nested JSONArray, is added unchanged.
	 */
	private static void jsonArrayToList(final ArrayList<Object> datalist,final JSONArray jsonArray) throws JSONException {

        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            HashMap map = new HashMap();

            if (value instanceof JSONObject) {
                value = jsonObjectToMap(map, (JSONObject) value);
                datalist.add(value);
            } else {
                datalist.add(value);
            }
        }
    }
	/**
	 * Converts recursively: arrays become lists and objects become maps, while JSON null and the
	 * string "null" are both stored as a null value. Example: {"a":"null","b":[{"c":1}]} gives
	 * {a=null, b=[{c=1}]}.
	 */
	private static HashMap<Object, Object> jsonObjectToMap(HashMap<Object, Object> map, final JSONObject jObject) throws JSONException {
        boolean min = false;
        Object value;
        String key;
        for (final Iterator iter = jObject.keys(); iter.hasNext(); ) {
            key = (String) iter.next();
            value = jObject.get(key);
            // Reset for each key so one null value does not blank the keys after it.
            min = false;
            if (value instanceof JSONArray) {

                ArrayList<Object> strMap = new ArrayList();
                jsonArrayToList(strMap, (JSONArray) value);
                value = strMap;
            } else if (value instanceof JSONObject) {
                HashMap<Object, Object> strMap = new HashMap();
                jsonObjectToMap(strMap, (JSONObject) value);
                value = strMap;
            } else {
                if (value == null || value.equals("null") || value.equals(null))
                    min = true;
            }
            if (!min)
                map.put(key, value);
            else
                map.put(key, null);
        }
        return map;
    }
	
	/**
	 * Tries the master cache first, then loads the conversation from the database, then falls back
	 * to the teams cache; it returns null if none has it.
	 */
	MConversation findConversation(final String conversationId) {
		MConversation conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
		if (conversation == null) {
			SQLiteDatabase db = null;
			// Database errors are printed and swallowed, so a failed load falls through to the
			// teams cache.
			try {
				DBManager dbmanager = new DBManager(context);
				db = dbmanager.getReadableDatabase();
				conversation = MAConversationTable.loadToCacheConversation(db, context, conversationId);
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				// The database opened here is closed on every path, including a failed load.
				if (db != null) db.close();
			}
		}

		if (conversation == null) conversation = MATeamsCache.getTeam(conversationId);

		return conversation;
	}
	
}
