/*
 * Turns one XML push payload from a stream into a flat map. Attributes of most recognised elements
 * and the text of leaf elements all go into one shared map, attachment elements are gathered into
 * a list, and a numeric push kind is chosen from which elements and flags appeared. Because
 * copyAttributes and parseParamAttributes write into that same map, a later element overwrites
 * same-named keys from earlier ones. Any parse error is printed and the map built so far is
 * returned.
 */
package com.ms.engage.communication;

import android.util.Log;
import android.util.Xml;

import com.ms.engage.utils.Utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class PushParser
{
	/**
	 * Reads the stream in a single pass of pull events. The kind is written under "pushType" at
	 * each END_TAG event, so the caller sees the value held at the last such event, or no
	 * "pushType" key at all if none was reached.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap parse(InputStream inputstream)
	{
		// Stays -1 unless a recognised element sets it; a later element can replace an earlier
		// kind.
		int type = -1;
		HashMap contents = new HashMap();
		// One list for the whole payload; it is put into the map by reference, so attachments
		// added after it is stored still show up there.
		ArrayList<HashMap> attachements = new ArrayList<>();
		
		XmlPullParser xmlpullparser = Xml.newPullParser();		
		try
		{
			xmlpullparser.setInput(inputstream, null);				
			int eventType = xmlpullparser.getEventType();
			// text events are stored as "msgText" only right after a message start tag
			boolean readText = false;
			do
			{
				String nodeName;
				// Checked before getName so the loop ends without asking for a name at document
				// end.
				if(eventType == XmlPullParser.END_DOCUMENT)
					break;
				nodeName = xmlpullparser.getName();
				if(eventType == XmlPullParser.START_DOCUMENT){					
					readText = false;
				}
				else if(eventType == XmlPullParser.START_TAG){
					readText = false;
					if(nodeName.equalsIgnoreCase("iq")){
						copyAttributes(xmlpullparser, contents);
					}else if(nodeName.equalsIgnoreCase("data")){
						copyAttributes(xmlpullparser, contents);
						type = 11;
					}else if(nodeName.equalsIgnoreCase("notification")){
						copyAttributes(xmlpullparser, contents);
						
						// Keys from earlier elements count here too. For example, note_id="7"
						// gives 15, while feed_comment_id without poll_id falls through to reading
						// the element's text.
						if(contents.containsKey("note_id") || contents.containsKey("notification_for") || (contents.containsKey("feed_comment_id") && contents.containsKey("poll_id"))){
							type = 15;
						}else{
							try{
								// nextText moves the parser onto this element's end tag, and the
								// next() call then steps past it, so the END_TAG branch never runs
								// for it.
								String notification = xmlpullparser.nextText();
								contents.put("notification", Utility.encodeTags(notification));
							}catch(Exception e)
							{}
						}						
					}else if(nodeName.equalsIgnoreCase("feedMessage")){
						copyAttributes(xmlpullparser, contents);
						// Y/N gives 13 and N/Y gives 14. Any other pair resets the kind to -1,
						// even if an earlier element had set one.
						if(contents.containsKey("isMarkAsRead") && contents.containsKey("isMarkAllAsRead")){
							String isMarkAsRead = (String) contents.get("isMarkAsRead");
							String isMarkAllAsRead = (String) contents.get("isMarkAllAsRead");
							
							if(isMarkAsRead.equalsIgnoreCase("Y") && isMarkAllAsRead.equalsIgnoreCase("N"))
								type = 13;
							else if(isMarkAsRead.equalsIgnoreCase("N") && isMarkAllAsRead.equalsIgnoreCase("Y"))
								type = 14;
							else
								type = -1;
							}
					}else if(nodeName.equalsIgnoreCase("message")){
						copyAttributes(xmlpullparser, contents);
						Log.d("","finalTable  "+contents);
						// Flags compare case-insensitively: N/N gives 1, N/Y gives 2, Y/N gives 3,
						// Y/Y gives 4. Other values leave the kind unchanged.
						if(contents.containsKey("isreply") && contents.containsKey("isDelete"))
						{
							String isreply = (String) contents.get("isreply");
							String isDelete = (String) contents.get("isDelete");
							if(isreply.equalsIgnoreCase("N") && isDelete.equalsIgnoreCase("N"))
							{
									type = 1;
							}
							else if(isreply.equalsIgnoreCase("N") && isDelete.equalsIgnoreCase("Y"))
							{
								type = 2;
							}
							else if(isreply.equalsIgnoreCase("Y") && isDelete.equalsIgnoreCase("N"))
							{
								type = 3;
							}
							else if(isreply.equalsIgnoreCase("Y") && isDelete.equalsIgnoreCase("Y"))
							{
								type = 4;
							}
						}
						else{
							// Without both flags, only a chat or groupchat "type" attribute sets
							// 7; otherwise the kind is left as it was.
							if("chat".equalsIgnoreCase((String) contents.get("type")) ||
								  "groupchat".equalsIgnoreCase((String) contents.get("type")))
								type = 7;
						}
						readText = true;
					}else if(nodeName.equalsIgnoreCase("liked")){
						copyAttributes(xmlpullparser, contents);
						try{
							String liked = xmlpullparser.nextText();
							contents.put("likedValue", liked);
						}catch(Exception e){}
						String likedValue = (String) contents.get("likedValue");
						// A missing or blank value leaves the kind unchanged; any non-Y value,
						// such as "N", gives 6.
						if(likedValue != null && likedValue.trim().length() > 0){
							if(likedValue.equalsIgnoreCase("Y"))
								type = 5;
							else
								type = 6;
						}
					}else if(nodeName.equalsIgnoreCase("attachment")){
						// Each attachment gets its own map, so attachment attributes never
						// overwrite message keys.
						HashMap attachment = new HashMap();
						copyAttributes(xmlpullparser, attachment);
						attachements.add(attachment);
					}else if(nodeName.equalsIgnoreCase("error")){
						copyAttributes(xmlpullparser, contents);
					}else if(nodeName.equalsIgnoreCase("code")){
						// Like every nextText branch, this skips the END_TAG branch for this
						// element, so "pushType" is not updated here.
						contents.put("code", xmlpullparser.nextText());
					}else if(nodeName.equalsIgnoreCase("text")){
						contents.put("text", xmlpullparser.nextText());
					}else if(nodeName.equalsIgnoreCase("mstag")){
						copyAttributes(xmlpullparser, contents);
					}else if(nodeName.equalsIgnoreCase("body")){
						// Only &lt; and &gt; are turned back into angle brackets; other escapes
						// are kept as they are.
						contents.put("body", xmlpullparser.nextText().replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
					}else if(nodeName.equalsIgnoreCase("presence")){
						copyAttributes(xmlpullparser, contents);
						type = 8;
					}else if(nodeName.equalsIgnoreCase("active_at")){
						contents.put("active_at", xmlpullparser.nextText());
					}else if(nodeName.equalsIgnoreCase("show")){
						contents.put("show", xmlpullparser.nextText());
					}else if(nodeName.equalsIgnoreCase("status")){
						contents.put("status", xmlpullparser.nextText());
					}else if(nodeName.equalsIgnoreCase("custom-status")){
						contents.put("custom-status", xmlpullparser.nextText());
					}else if(nodeName.equalsIgnoreCase("custom-statuses")){
						copyAttributes(xmlpullparser, contents);
					}else if(nodeName.equalsIgnoreCase("customparams")){
					}else if(nodeName.equalsIgnoreCase("param")){
						// Adds name/value pairs from param attributes, not the attributes
						// themselves.
						parseParamAttributes(xmlpullparser, contents);
					}else if(nodeName.equalsIgnoreCase("ackMessage")){
						copyAttributes(xmlpullparser, contents);
						type = 9;
					} else if(nodeName.equalsIgnoreCase("composing")){
						String composing = xmlpullparser.nextText().replaceAll("&lt;", "<").replaceAll("&gt;", ">");
						contents.put("composing", composing);
					} else if(nodeName.equalsIgnoreCase("attachment_reference")){
						HashMap attachment = new HashMap();
						copyAttributes(xmlpullparser, attachment);
						attachements.add(attachment);
					} else if(nodeName.equalsIgnoreCase("desc")){
						String composing = xmlpullparser.nextText().replaceAll("&lt;", "<").replaceAll("&gt;", ">");
						// Stored under "body", so it overwrites any earlier body text.
						contents.put("body", composing);
					}else if(nodeName.equalsIgnoreCase("paused")){
						String composing = xmlpullparser.nextText().replaceAll("&lt;", "<").replaceAll("&gt;", ">");
						contents.put("paused", composing);
					}else if(nodeName.equalsIgnoreCase("inactive")){
						String composing = xmlpullparser.nextText().replaceAll("&lt;", "<").replaceAll("&gt;", ">");
						contents.put("inactive", composing);
					} else if(nodeName.equalsIgnoreCase("attachment_references")) {
					} else if(nodeName.equalsIgnoreCase("mark-msg-as-acked")){
						copyAttributes(xmlpullparser, contents);
						type = 12;
					} else if(nodeName.equalsIgnoreCase("mark-as-read")){
						// Kept as a nested map so its attributes stay apart from the top-level
						// keys.
						HashMap markAsRead = new HashMap();
						copyAttributes(xmlpullparser, markAsRead);
						contents.put("mark-as-read", markAsRead);
						type = 10;
					}else if(nodeName.equalsIgnoreCase("heartbeat-message")){
						copyAttributes(xmlpullparser, contents);
						// Hands over the whole map built so far, including keys from outer
						// elements, before parsing goes on.
						PushListener.getInstance().heartbeatProcessor.gotHeartbeat(contents);
						type = 64;
					}else if(nodeName.equalsIgnoreCase("system")){
						copyAttributes(xmlpullparser, contents);
						type = 7;
					}else if(nodeName.equalsIgnoreCase("reaction-msg")){
						copyAttributes(xmlpullparser, contents);
						type = 16;
					}
				}else if(eventType == XmlPullParser.END_TAG){
					// Stored again on each closing attachment_reference; each put stores the same
					// list object.
					if(nodeName.equalsIgnoreCase("attachments") || nodeName.equalsIgnoreCase("attachment_reference"))
					{
						contents.put("attachmentsList", attachements);
					}
					contents.put("pushType", type);
					readText = false;
				}else if(eventType == XmlPullParser.TEXT){
					if(readText)
						try{
							contents.put("msgText", xmlpullparser.getText().replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
						}catch(Exception e){
							e.printStackTrace();
						}
				}
				eventType = xmlpullparser.next();
			} while(true);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		return contents;
	}
	
	private static void copyAttributes(XmlPullParser xmlpullparser, HashMap hashmap)
	{
		// A name already in the map is overwritten with the new value.
		for (int i = 0; i < xmlpullparser.getAttributeCount(); i++)
			hashmap.put(xmlpullparser.getAttributeName(i), xmlpullparser.getAttributeValue(i));
	}
	
	/**
	 * Pairs name and value in either attribute order. For name="a" value="b": at i=0 the value is
	 * still empty, so nothing is put; at i=1 the map gets a→b. The same result follows when value
	 * comes first.
	 */
	private static void parseParamAttributes(XmlPullParser xmlpullparser, HashMap contents)
	{
		String name  = "";
		String value = "";
		for (int i = 0; i < xmlpullparser.getAttributeCount(); i++)
		{
			if(xmlpullparser.getAttributeName(i).equals("name"))
			{
				name = xmlpullparser.getAttributeValue(i);
			}
			else if(xmlpullparser.getAttributeName(i).equals("value"))
			{
				value = xmlpullparser.getAttributeValue(i);
			}
			// A platform entry already in the map is kept; later platform params are skipped.
			if(name.equals("platform") && (contents.get("platform")!= null))
				continue;
			if (name.length() > 0 && value.length() > 0){
				contents.put(name, value);
				// Cleared so that a later attribute cannot pair the same value with the name
				// again.
				value = "";
			}
		}
	}
}
