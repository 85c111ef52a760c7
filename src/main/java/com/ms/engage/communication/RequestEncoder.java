/*
 * Builds the outgoing XML request strings for the messaging connection from a numeric request type
 * and a positional array of strings. encode switches on the type, reads each field from a fixed
 * index of data, and joins the fields with literal tags and attributes in one StringBuffer. Some
 * free-text fields go through Utility.encodeTagsForPush or Utility.encodeChangeset; every other
 * value is appended as given. List-valued fields are first split with Utility.decodeString and
 * expanded into repeated child elements. getInstance hands out one lazily created shared instance
 * held in the inherited _instance field.
 */
package com.ms.engage.communication;

import app.text.CommonHelpers;

import android.util.Log;

import com.ms.engage.utils.Utility;

import java.util.Vector;

import ms.imfusion.protocol.MXmlPullEncoder;

/**
 * Encoder whose only work is the encode override plus a singleton accessor; it keeps no
 * per-request state.
 */
public class RequestEncoder extends MXmlPullEncoder {

	/**
	 * Maps each request type to its markup; the meaning of every data index depends on the type,
	 * so callers must fill the array in exactly the order the matching case reads it, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	@Override
	public String encode(int type, String[] data) {

		Log.d("RequestEncoder", "encode() : BEGIN");
		Log.d("RequestEncoder", "encode() : reqType " + type);
		// Stays empty for any type not handled below, so an unknown type yields "" rather than an
		// error.
		String returndata = "";
		StringBuffer localStringBuffer = new StringBuffer();

		switch (type) {

			// Chat message variant that always reads data[10] for from_bg, so data needs at least
			// 11 entries; attachment_id is added only when the length exceeds 9.
			case -210: {
				returndata = localStringBuffer.append("<message to=").append("\"").append(data[1]).append("\" from=")
						.append("\"").append(data[2]).append("\" type=").append("\"").append(data[3]).append("\" ").
						append(data.length > 9 ? "attachment_id=\"" + data[9] + "\"" : "")
						.append(" xml:lang=\"eng\" id=").append("\"")
						.append(data[4]).append("\"").append(" is_ack_required=\"").append(data[7]).append("\"")
						.append(" ack_type=\"").append(data[8]).append("\"")
						.append(" from_bg=\"").append(data[10]).append("\"")
						.append(">")
						.append("<mstag jid=\"").append(data[0]).append("\" userName=\"")
						.append(Utility.encodeTagsForPush(data[5])).append("\"/>")
						.append("<body>")
						.append(Utility.encodeTagsForPush(data[6]))
						.append("</body></message>").toString();
			}
			break;
			// Types 5 and 293 produce the same unsubscribe request; notifications_enabled comes
			// from data[8] while app_version comes from data[7].
			case 5:
			case 293: {

				// The closing quote of app_version sits in the final literal, so the optional
				// attribute can go in before it: with 10 entries and data[9] = "1" the tail is
				// app_version="v" recordBackgroundEvent="1"/></pubsub></iq>, while a null or empty
				// data[9] gives the plain tail.
				returndata = localStringBuffer.append("<iq type=\"set\" from=\"").append(data[0])
						.append("\" to=\"-1\" id=\"1\"><pubsub xmlns=\"http://jabber.org/protocol/pubsub\"><unsubscribe ")
						.append("platform=\"").append("8")
						.append("\" jid=\"").append(data[1]).append("\"")
						.append(" closeConnectionOnLastSession=\"true\"")
						.append(" userName=\"").append(Utility.encodeTagsForPush(data[2])).append("\"")
						.append(" device_id=\"").append(data[3]).append("\"")
						.append(" device_token=\"").append(data[4]).append("\"")
						.append(" logout=\"").append(data[5]).append("\"")
						.append(" app_id=\"").append(data[6]).append("\"")
						.append(" notifications_enabled=\"").append(data[8]).append("\"")
						.append(" app_version=\"").append(data[7])
						.append(data.length > 9 ? data[9] == null || data[9].isEmpty() ? "\"/></pubsub></iq>" : "\" recordBackgroundEvent=\"" + data[9] + "\"/></pubsub></iq>" : "\"/></pubsub></iq>").toString();
			}
			break;
			// Needs at least 9 entries; each trailing entry is optional. With 10 entries,
			// attachment_id is written, anim is written as an empty attribute, and msgSubType on
			// the mstag element is left out.
			case 12: {

				returndata = localStringBuffer.append("<message to=").append("\"").append(data[1]).append("\" from=")
						.append("\"").append(data[2]).append("\" type=").append("\"").append(data[3]).append("\" ").
						append(data.length > 9 ? "attachment_id=\"" + data[9] + "\"" : "")
						.append(" xml:lang=\"eng\" id=").append("\"")
						.append(data[4]).append("\"").append(" is_ack_required=\"").append(data[7]).append("\"").append(" ack_type=\"").
						append(data[8]).append("\"")
						.append(" anim=\"").append(data.length > 10 ? data[10] : "").append("\"")
						.append(">")
						.append("<mstag jid=\"").append(data[0]).append("\" userName=\"")
						.append(Utility.encodeTagsForPush(data[5])).append("\" ").append(data.length > 11 ? "msgSubType=\"" + data[11] + "\"" : "").append("/>")
						.append("<body>")
						.append(Utility.encodeTagsForPush(data[6]))
						.append("</body></message>").toString();
			}
			break;
			// Acknowledgement for a received message; the indices are not read in attribute order:
			// conversation_id is data[5], type data[3], uniqueId data[4] and message_id data[6].
			case 66: {
				returndata = localStringBuffer.append("<ackMessage").append(" toUserId=").append("\"").append(data[1]).
						append("\"").append(" id=").append("\"").append(data[2]).append("\"").append(" conversation_id=").
						append("\"").append(data[5]).append("\"").append(" type=").append("\"").append(data[3]).append("\"").
						append(" uniqueId=").append("\"").append(data[4]).append("\"")
						.append(" message_id=").append("\"").append(data[6]).append("\">")
						.append("<mstag jid=\"").append(data[0]).append("\"/>")
						.append("</ackMessage>").toString();
			}
			break;
			// Presence update with show and status taken from data[4] and data[5]; only the user
			// name is encoded.
			case 36:
				returndata = localStringBuffer.append("<presence from=\"").append(data[0]).append("\" to=").append("\"").append(data[1]).append("\"")
						.append(" xml:lang=\"eng\" id=\"1\">")
						.append("<mstag jid=\"").append(data[2]).append("\" userName=\"")
						.append(Utility.encodeTagsForPush(data[3])).append("\"/>")
						.append("<show>")
						.append(data[4])
						.append("</show>").append("<status>").append(data[5])
						.append("</status></presence>").toString();
			break;
			// Same presence layout as type 36 plus a custom-status element from data[6], which is
			// encoded like the user name.
			case 214:
				returndata = localStringBuffer.append("<presence from=\"").append(data[0]).append("\" to=").append("\"").append(data[1]).append("\"")
						.append(" xml:lang=\"eng\" id=\"1\">")
						.append("<mstag jid=\"").append(data[2]).append("\" userName=\"")
						.append(Utility.encodeTagsForPush(data[3])).append("\"/>")
						.append("<show>")
						.append(data[4])
						.append("</show>").append("<status>").append(data[5])
						.append("</status><custom-status>")
						.append(Utility.encodeTagsForPush(data[6]))
						.append("</custom-status></presence>").toString();

			break;
			// Every MSCSP transaction except type 65 takes its SI session value from data[0].
			case 25:
				returndata = localStringBuffer.append("<MSCSP VE=\"1.0\" CI=\"android\">")
						.append("<TXN TT=\"EN\" TI=\"007\" SI=").append("\"")
						.append(data[0]).append("\">")
						.append("<EN OI=")
						.append("\"")
						.append(data[1]).append("\"")
						.append(" BZ=").append("\"")
						.append(data[2]).append("\"")
						.append("/>")
						.append("</TXN></MSCSP>").toString();
			break;
			// Single-attribute transaction that sends data[1] as FD.
			case 11:
				returndata = localStringBuffer.append("<MSCSP VE=\"1.0\" CI=\"android\">")
						.append("<TXN TT=\"CD\" TI=\"005\" SI=").append("\"")
						.append(data[0]).append("\">")
						.append("<CD FD=\"")
						.append(data[1]).append("\"/>")
						.append("</TXN ></MSCSP>").toString();
			break;
			// Reads data[0] through data[4]; SS, SDT, OU and PE each become one attribute of the
			// SDR element.
			case 38:
				returndata = localStringBuffer.append("<MSCSP VE=\"1.0\" CI=\"android\">")
						.append("<TXN TT=\"SDR\" TI=\"13\" SI=").append("\"")
						.append(data[0]).append("\">")
						.append("<SDR ").append("SS=").append("\"")
						.append(data[1]).append("\" ")
						.append(" SDT=").append("\"")
						.append(data[2]).append("\" ")
						.append(" OU=").append("\"")
						.append(data[3]).append("\" ")
						.append(" PE=").append("\"")
						.append(data[4]).append("\"")
						.append("/>")
						.append("</TXN >")
						.append("</MSCSP>").toString();
			break;
			// Needs only data[0]; the CS element carries no attributes.
			case 51:
				returndata = localStringBuffer.append("<MSCSP VE=\"0.5\" CI=\"android\">")
						.append("<TXN TT=\"CS\" TI=\"3\" SI=").append("\"")
						.append(data[0]).append("\">").append("<CS/>")
						.append("</TXN></MSCSP>").toString();
			break;
			// Unlike the other MSCSP types, SI is written empty here and data[0] through data[3]
			// feed the SNR attributes; the nested SLT range is always sent with empty STR and STP.
			case 65:

				returndata = localStringBuffer.append("<MSCSP VE=\"0.5\" CI=\"android\">")
						.append("<TXN TT=\"SNR\" TI=\"7\" SI=").append("\"")
						.append("\">").append("<SNR STN=").append("\"")
						.append(data[0]).append("\"")
						.append(" DTO=").append("\"").append(data[1])
						.append("\"").append(" APD=").append("\"")
						.append(data[2]).append("\"").append(" UID=")
						.append("\"").append(data[3]).append("\"").append(">")
						.append("<SLT STR=").append("\"").append("\"")
						.append(" STP=").append("\"").append("\"/>")
						.append("</SNR>").append("</TXN>")
						.append("</MSCSP>").toString();
			break;
			// Reads data[0] through data[7]; the network ids in data[7] become the children of NS.
			case 59: {
				// data[7] holds the encoded list of network ids
				StringBuffer networksXML = new StringBuffer();
				// Each decoded element is cast to String, so the decoded Vector must hold strings
				// only; an empty list leaves NS with no children.
				Vector networkIds = Utility.decodeString(data[7]);
				int networkCount = networkIds.size();
				for (int index = 0; index < networkCount; index++) {
					networksXML.append("<NU FD=\"");
					networksXML.append((String) networkIds.elementAt(index));
					networksXML.append("\"/>");
				}
				returndata = localStringBuffer.append("<MSCSP VE=\"0.5\" CI=\"android\">")
						.append("<TXN TT=\"UDO\" TI=\"3\" SI=").append("\"")
						.append(data[0]).append("\"").append(">").append("<UDO NM=")
						.append("\"").append(data[1]).append("\"")
						.append(" MX=").append("\"").append(data[2])
						.append("\"").append(" AG=").append("\"")
						.append(data[3]).append("\"").append(" TAG=")
						.append("\"").append(data[4]).append("\"")
						.append(" VIS=").append("\"").append(data[5])
						.append("\"").append(" IN=").append("\"")
						.append(data[6]).append("\"").append(">")
						.append("<NS>").append(networksXML.toString())
						.append("</NS>").append("</UDO>")
						.append("</TXN>")
						.append("</MSCSP>").toString();
			}
			break;

			// Fixed access request that never touches data, so data may even be null for this
			// type.
			case 57:
				returndata = localStringBuffer.append("<ms_request>")
						.append("<transaction_id>").append("1")
						.append("</transaction_id>").append("<access>")
						.append("<status>").append("WO").append("</status>")
						.append("</access>").append("</ms_request>").toString();
			break;

			// Heartbeat carrying the jid from data[0] and the user id from data[1].
			case 64:
				returndata = localStringBuffer.append("<heartbeat-message")
						.append(" type=\"request\"").append(" platform=\"")
						.append("8").append("\"")
						.append(" jid=").append("\"").append(data[0])
						.append("\"").append(" userId=").append("\"")
						.append(data[1]).append("\"")
						.append(" />").toString();
			break;
			case 274:
				// The "delete" field is only sent when supplied
				returndata = localStringBuffer.append("<data to=").append("\"").append(data[0]).append("\" from=")
						.append("\"").append(data[1]).append("\" jid=").append("\"").append(data[2]).append("\">")
						.append("<body>")
						.append("{").append("\"type\":\"").append(data[3]).append("\",")
						.append("\"rev\":\"").append(data[4]).append("\",")
						.append("\"changeset\":\"").append(Utility.encodeChangeset(data[5])).append("\",")
						.append("\"from\":\"").append(data[6]).append("\",")
						.append("\"to\":\"").append(data[7])
						.append(data.length > 8 ? "\",\"delete\":\"" + data[8] : "").append("\"}")
						.append("</body>")
						.append("</data>").toString();

			break;

			case 264:
				// Chat state notification; data[6] names the state element
				returndata = localStringBuffer.append("<message to=\"").append(data[1]).append("\" from=\"").append(data[2])
						.append("\" type=\"").append(data[3]).append("\" id=\"").append("\">")
						.append("<mstag ").append("userName=\"").append(Utility.encodeTagsForPush(data[4]))
						.append("\" jid=\"").append(data[0]).append("\" platform=\"").append("8").append("\"/>")
						.append("<").append(data[6]).append(" xmlns=\"http://jabber.org/protocol/chatstates\" />")
						.append("</message>").toString();
			break;

			case 125: {
				// data[1] holds the encoded list of document ids
				StringBuffer networkIdBuffer = new StringBuffer();
				// Each decoded document id becomes one DOC element under DLI; an empty list sends
				// an empty DLI.
				Vector documentIds = Utility.decodeString(data[1]);
				int documentCount = documentIds.size();
				for (int index = 0; index < documentCount; index++) {
					networkIdBuffer.append("<DOC AG=\"");
					networkIdBuffer.append((String) documentIds.elementAt(index));
					networkIdBuffer.append("\" />");
				}
				returndata = localStringBuffer.append("<MSCSP VE=\"0.5\" CI=\"android\">")
						.append("<TXN TT=\"GDP\" TI=\"7\" SI=").append("\"")
						.append(data[0]).append("\">").append("<GDP>")
						.append("<DLI>").append(networkIdBuffer.toString())
						.append("</DLI>").append("</GDP>")
						.append("</TXN>")
						.append("</MSCSP>").toString();
			}
			break;
			// Subscribe counterpart of types 5 and 293; app_id comes from data[5] and app_version
			// from data[8], with the same optional recordBackgroundEvent tail taken from data[9].
			case 4:
				returndata = localStringBuffer.append("<iq type=\"set\" from=\"").append(data[0])
						.append("\" to=\"-1\" id=\"1\"><pubsub xmlns=\"http://jabber.org/protocol/pubsub\"><subscribe ")
						.append("platform=\"").append("8")
						.append("\" jid=\"").append(data[1]).append("\"")
						.append(" userName=\"").append(Utility.encodeTagsForPush(data[2])).append("\"")
						.append(" device_id=\"").append(data[3]).append("\"")
						.append(" device_token=\"").append(data[4]).append("\"")
						.append(" real_time_enabled=\"").append(data[6]).append("\"")
						.append(" typing_indicator_enabled=\"").append(data[7]).append("\"")
						.append(" app_id=\"").append(data[5]).append("\"")
						.append(" app_version=\"").append(data[8])
						.append(data.length > 9 ? data[9] == null || data[9].isEmpty() ? "\"/></pubsub></iq>" : "\" recordBackgroundEvent=\"" + data[9] + "\"/></pubsub></iq>" : "\"/></pubsub></iq>").toString();
			break;
			// Reaction on a message; data[0] through data[7] map one by one, in order, to the
			// attributes written here.
			case 688:
				returndata = localStringBuffer.append("<reaction-msg to=").append("\"").append(data[0])
						.append("\"").append(" from=").append("\"").append(data[1])
						.append("\"").append(" reaction=").append("\"").append(data[2])
						.append("\"").append(" messageId=").append("\"").append(data[3])
						.append("\"").append(" jid=").append("\"").append(data[4])
						.append("\"").append(" action=").append("\"").append(data[5])
						.append("\"").append(" msgPosition=").append("\"").append(data[6])
						.append("\"").append(" msgCreatorId=").append("\"").append(data[7])
						.append("\"").append("/>").toString();
				break;
		}

		// The full XML is logged for every type except the heartbeat (64); for an unknown type
		// this logs the empty string.
		if(type != 64)
			CommonHelpers.logDConcatTwo("encode() :: Request XML =\n ", returndata, "RequestEncoder");

		Log.d("RequestEncoder", "encode() : END");
		return returndata;
	}

	/**
	 * Creates the instance on first call and returns the same object afterwards; the cast is
	 * needed because _instance is not declared in this class, so its declared type is not
	 * RequestEncoder.
	 */
	public static RequestEncoder getInstance() {
		if (_instance == null) {
			_instance = new RequestEncoder();
		}
		return (RequestEncoder) _instance;
	}
}
