/*
 * Turns a numeric request id and an array of string fields into the JSON text body for that
 * request. The entry point is encode, which switches on the id and appends fragments to one
 * StringBuffer; nearly every case wraps its fields in an ms_request object. Each case reads fixed
 * positions of data, so callers must pass an array whose length and order match that case. Static
 * helpers turn delimited lists into JSON arrays, single values into quoted strings and task
 * vectors into priority entries, and two private escapers prepare free text. getInstance hands out
 * one shared encoder held in an inherited static field.
 */
package com.ms.engage.communication;

import app.text.CommonHelpers;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.utils.Utility;

import java.util.Vector;

import ms.imfusion.model.MModel;
import ms.imfusion.protocol.MJsonEncoder;

/**
 * Extends MJsonEncoder by overriding encode and declares no fields of its own, so each call builds
 * its output from its arguments alone; the static helpers can be called without an instance.
 */
public class JsonEncoder extends MJsonEncoder
{

	/**
	 * Prepares free text such as message bodies. Utility.encodeTags runs first, then each real
	 * newline and tab becomes the two-character sequence backslash-n or backslash-t so it can sit
	 * inside a JSON string literal. Only those two characters are rewritten here, and the null
	 * checks let a null from encodeTags pass through unchanged. Example: a body whose lines are hi
	 * and there comes back as the single line hi\nthere.
	 */
	private String escapeJsonText(String value)
	{
		value = Utility.encodeTags(value);
		if (value != null && value.contains("\n")) {
			value = value.replace("\n", "\\n");
		}
		if (value != null && value.contains("\t")) {
			value = value.replace("\t", "\\t");
		}
		return value;
	}

	/**
	 * Escapes backslashes before quotes. The order matters: escaping quotes first would insert
	 * backslashes that the second pass would then double. Example: say "x" in c:\d becomes say
	 * \"x\" in c:\\d. A null argument returns null, and when that result goes straight into
	 * StringBuilder.append, Java writes the four letters null.
	 */
	private static String escapeJsonString(String value)
	{
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/**
	 * Builds the comma-separated body of the task array for request 109. Each task becomes one
	 * object holding its id, its personalPriority, the shared bucket name and a 1-based sequence
	 * taken from its position in the vector. Example: tasks with ids 7 and 9 in bucket high give
	 * {"id":7,...,"bucket":"high","sequence":1},{"id":9,...,"sequence":2}. The vector must hold at
	 * least one task: when it is empty, lastIndexOf returns -1 and deleteCharAt throws
	 * StringIndexOutOfBoundsException.
	 */
	private String buildPriorityEntries(Vector<AdvancedTask> tasks, String priority)
	{
		StringBuffer buffer = new StringBuffer();
		for(int i = 0;i<tasks.size();i++)
		{
			// The id is read through a cast to MModel and the priority from the AdvancedTask
			// field. Both are written without quotes, and only the bucket is quoted. Every entry
			// ends with a comma, which is removed once the loop finishes.
			buffer.append(CommonHelpers.newBuilderFromString("{\"id\":").append(((MModel) tasks.get(i)).id).append(",\"priority\":").append(tasks.get(i).personalPriority)
					.append(",\"bucket\":\"").append(priority).append("\",\"sequence\":").append(i + 1).append("},").toString());
		}
		buffer.deleteCharAt(buffer.lastIndexOf(","));
		return buffer.toString();
	}

	/**
	 * Creates the encoder on the first call and stores it in the static _instance field inherited
	 * from the parent type, so later calls return that same object. The declared return type is
	 * MJsonEncoder.
	 */
	public static MJsonEncoder getInstance()
	{
		if (_instance == null)
			_instance = new JsonEncoder();
		
		return _instance;
	}

	//format string
	//"abc","qwe"
	public static String getRequiredArrayStringValues(String data)
	{
		// Turns a delimited list into a JSON array of quoted strings, with Utility.decodeString
		// doing the splitting using its default delimiter. Null, empty or all-blank input gives
		// []. Input that is not blank but decodes to no tokens gives an empty string instead of an
		// array. Tokens are neither trimmed nor escaped. Example: if decodeString yields a and b,
		// the result is ["a","b"].
		StringBuffer sb = new StringBuffer();

		if (data != null && data.trim().length() > 0)
		{
			Vector<String> tempVector = Utility.decodeString(data);

			Log.d("JsonEncoder", "tempVector " + tempVector);

			int size = tempVector.size();

			if (size == 0) {

				Log.d("JsonEncoder", "tempVector is blank....");

				return "";

			}

			sb.append("[");

			for (int i=0; i<size; i++)
			{
				String id = tempVector.elementAt(i);

				// Each token is written as a quoted string followed by a comma, so after the loop
				// the last comma is always the final character.
				sb.append(CommonHelpers.newBuilderFromString("\"").append(id).append("\",").toString());
			}

			// Cutting at lastIndexOf(",") removes only that trailing comma; commas inside a token
			// come earlier and are kept. size is at least 1 here, so the comma always exists.
			data = sb.substring(0, sb.lastIndexOf(","));
			data = data + "]";

			return data;

		}else{

			// This blank branch is why the calls with "" in encode, as in requests 28, 273, 427
			// and 431, produce an empty array [].
			sb.append("[]");
			
			return sb.toString();
		}


	}

	//format string
	//"abc","qwe"
	public static String getRequiredArrayStringValues(String data, String delimiter)
	{
		// Works like the one-argument version, except that decodeString receives the caller's
		// delimiter and each token is trimmed before it is quoted. Example: if decodeString splits
		// "a, b" on "," into a and " b", trimming yields ["a","b"]. Requests 29, 220, 353, 548 and
		// 584 use this form with a comma.
		StringBuffer sb = new StringBuffer();
		if (data != null && data.trim().length() > 0)
		{
			Vector<String> tempVector = Utility.decodeString(data, delimiter);

			Log.d("JsonEncoder", "tempVector " + tempVector);

			int size = tempVector.size();

			if (size == 0) {

				Log.d("JsonEncoder", "tempVector is blank....");

				return "";

			}

			sb.append("[");

			for (int i=0; i<size; i++)
			{
				String id = tempVector.elementAt(i).trim();

				sb.append(CommonHelpers.newBuilderFromString("\"").append(id).append("\",").toString());
			}

			data = sb.substring(0, sb.lastIndexOf(","));
			data = data + "]";

			return data;

		}else{
			sb.append("[]");
			
			return sb.toString();
		}


	}

	//format string
	//[1,2,3]
	public static String getRequiredArrayValues(String data)
	{
		// Works like getRequiredArrayStringValues, but tokens go in without quotes, so each must
		// already be a valid JSON value such as a number. Example: tokens 1, 2 and 3 give [1,2,3].
		// Blank input gives [], while non-blank input with no tokens gives an empty string.
		// Request 60 uses it for idea tags.
		StringBuffer sb = new StringBuffer();

		if (data != null && data.trim().length() > 0)
		{
			Vector<String> tempVector = Utility.decodeString(data);

			Log.d("JsonEncoder", "tempVector " + tempVector);

			int size = tempVector.size();

			if (size == 0) {

				Log.d("JsonEncoder", "tempVector is blank....");

				return "";

			}

			sb.append("[");

			for (int i=0; i<size; i++)
			{
				String id = tempVector.elementAt(i);

				sb.append(id + ",");
			}

			data = sb.substring(0, sb.lastIndexOf(","));
			data = data + "]";

			return data;

		}else{
			sb.append("[]");
			
			return sb.toString();
		}


	}

	/**
	 * Quotes a single value, or returns an empty object {} when the value is empty or only
	 * whitespace. The value itself is neither trimmed nor escaped, and it must not be null because
	 * trim is called on it directly. Example: days gives "days", and two spaces give {}.
	 */
	public static String getRequiredValue(String data)
	{
		return ( data.trim().length() == 0 ) ? "{}" : CommonHelpers.concatThree("\"" , data, "\"");

	}


	/**
	 * Packs the decoded tokens into one quoted, comma-separated string rather than an array.
	 * Example: tokens u1 and u2 give "u1,u2". It returns null for null, blank or token-less input;
	 * requests 103 and 104 append that result directly, and StringBuffer.append of a null String
	 * writes null, which reads as JSON null.
	 */
	public static String getResponsibleRequestString(String responsible)
	{
		StringBuffer sb = new StringBuffer();

		if (responsible != null && responsible.trim().length() > 0)
		{
			Vector<String> tempVector = Utility.decodeString(responsible);

			int size = tempVector.size();

			if (size == 0) return null;

			sb.append("\"");

			for (int i=0; i<size; i++)
			{
				String email_id = tempVector.elementAt(i);

				sb.append(email_id + ",");
			}

			responsible = sb.substring(0, sb.lastIndexOf(","));
			responsible = responsible + "\"";

			return responsible;

		}else{

			return null; 

		}

	}


	/**
	 * Builds the reviewers object for task requests. One token gives {"reviewer":X} and several
	 * give {"reviewer":[X,Y]}; in both shapes the tokens are written without quotes. Null, blank
	 * or token-less input returns null, which the caller appends as the text null.
	 */
	public static String getReviewerRequestString(String data)
	{
		StringBuffer sb = new StringBuffer();

		if (data != null && data.trim().length() > 0)
		{
			Vector<String> tempVector = Utility.decodeString(data);

			int size = tempVector.size();

			if (size == 0) return null;

			if (size == 1){
				return sb.append("{\"reviewer\":").append(tempVector.elementAt(0)).append("}").toString();
			} else {

				sb.append("{\"reviewer\":[");

				for (int i=0; i<size; i++)
				{
					String email_id = tempVector.elementAt(i);

					sb.append(email_id + ",");
				}

				// data is reused to hold the result. Removing the trailing comma and adding "]}"
				// closes both the array and the reviewer object. Example: tokens 3 and 5 give
				// {"reviewer":[3,5]}.
				data = sb.substring(0, sb.lastIndexOf(","));
				data = data + "]}";

			}

			return data;

		}

		return null;

	}


	// Builds the JSON request body for the given request id; unknown ids give an empty string.
	@Override
	public String encode(int request, String data[], Object details)
	{
		// One buffer collects the whole body: each case appends its fragments in output order and
		// breaks, and the final toString is the only result. Each case reads fixed indices of
		// data, so an array shorter than the case expects throws ArrayIndexOutOfBoundsException. A
		// null element where isEmpty or equals is called throws NullPointerException.
		StringBuffer sb=new StringBuffer();

		switch (request)
		{

		// User payload with api_key, username, current_version, password, device_id, device_token,
		// client_id and app_id. These come from data[0] to data[7], except that is_active uses
		// data[8] and app_id uses data[7]. Only username and password pass through
		// escapeJsonString; every other value is quoted as given.
		case 1:
		case 251:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"user\":{", "\"api_key\":", "\""), data[0], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"username\":", "\""), escapeJsonString(data[1]), "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"current_version\":", "\""), data[2], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"password\":", "\""), escapeJsonString(data[3]), "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"device_id\":", "\""), data[4], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"device_token\":", "\""), data[5], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"client_id\":", "\""), data[6], "\"", sb, ",");
			// is_active from data[8] is written only on devices at API level 19 (KITKAT) or lower.
			// On newer devices data[8] is never read.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"is_active\":", "\""), data[8], "\"", sb, ",");
			}
			// app_id has no trailing comma because it may be the last key, so the optional os_name
			// block below starts with its own comma. data[9] must be non-null, and data[10] is
			// read only when data[9] is non-empty.
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, "\"app_id\":", "\""), data[7], "\"", sb);
			if (!data[9].isEmpty()){
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, ",", "\"os_name\":", "\""), data[9], "\"", sb, ",");
				StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "\"os_version\":", "\"");
				sb.append(CommonHelpers.appendTwoAndString(builder, data[10], "\""));
			}
			// Closes the user object, ms_request and the outer object.
			sb.append("}}}");
			break;
		}

		// Shared envelope for these ids. userid and sessionid are quoted as given, and the xml
		// payload in data[2] passes through escapeJsonString so its quotes and backslashes stay
		// inside the JSON string. No inner object is opened, so two braces close the body.
		case 4:
		case 5:
		case 12:
		case 214:
		case 264:
		case 293:
		case 688:
		{
			StringBuilder builder = CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{", "\"userid\":", "\""), data[0], "\",", sb, "\"sessionid\":").append("\""), data[1], "\",", sb, "\"xml\":");
			builder.append("\"");
			builder.append(escapeJsonString(data[2]));
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}");
			break;
		}

		// Comment payload. data[0] goes in as raw JSON for attachments, without quotes.
		// comment_type is data[2], the body is data[1] and gif_url is data[3].
		case 8:
		{
			sb.append("{\"ms_request\":{\"comment\":{\"attachments\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.flushToBufferAndAppend(new StringBuilder(), data[0], ",", sb, "\"comment_type\":").append("\""), data[2], "\",", sb, "\"body\":");
			StringBuilder bodyBuilder = CommonHelpers.newBuilderFromString("\"");
			// When data[4] equals RICH the body is sent unchanged. Otherwise escapeJsonText
			// prepares it, and that includes the case where data has only four elements.
			String body = data.length > 4 && !data[4].isEmpty() && data[4].equals("RICH") ? data[1] : escapeJsonText(data[1]);
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.flushToBufferAndAppend(bodyBuilder, body, "\"", sb, ",\"gif_url\":").append("\""), data[3], "\"", sb);
			// msg_content_type is added only when a fifth element exists and is non-empty,
			// matching the test used for the body.
			if (data.length > 4 && !data[4].isEmpty()) {
				StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, ",\"msg_content_type\":", "\"");
				sb.append(CommonHelpers.appendTwoAndString(builder, data[4], "\""));
			}
			sb.append("}}}");
			break;
		}

		// User object holding api_key, device_id, device_token, client_id and app_id from data[0]
		// to data[4], none of them escaped.
		case 10:
		case 265:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"user\":{", "\"api_key\":", "\""), data[0], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"device_id\":", "\""), data[1], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"device_token\":", "\""), data[2], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"client_id\":", "\""), data[3], "\"", sb, ",");
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "\"app_id\":", "\"");
			builder.append(data[4]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// data[0] becomes the name of the inner object's key. Both add lists pass "", which the
		// helper turns into [], so only the removal ids from data[1] carry content. generate_feed
		// is always Y.
		case 28:
		{
			sb.append(CommonHelpers.newBuilderFromString("{\"ms_request\":{\"").append(data[0]).append("\":{\"add_member_ids\":").toString());
			sb.append(getRequiredArrayStringValues("") + ",");
			sb.append("\"generate_feed\":\"Y\",");
			sb.append("\"add_member_emails\":");
			sb.append(getRequiredArrayStringValues("") + ",");
			sb.append("\"remove_member_ids\":");
			sb.append(getRequiredArrayStringValues(data[1]));
			sb.append("}}}");
			break;
		}

		// Adds members. Ids come from data[1], split with decodeString's default delimiter. Emails
		// come from data[2], split on commas and trimmed. generate_feed comes from data[3]. Unlike
		// request 28, there is no remove_member_ids key.
		case 29:
		case 456:
		{
			sb.append(CommonHelpers.newBuilderFromString("{\"ms_request\":{\"").append(data[0]).append("\":{\"add_member_ids\":").toString());
			sb.append(getRequiredArrayStringValues(data[1]) + ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\"generate_feed\":\""), data[3], "\",", sb, "\"add_member_emails\":");
			sb.append(getRequiredArrayStringValues(data[2], ","));
			sb.append("}}}");
			break;
		}

		// Conversation fields. name and description pass through Utility.encodeTags, while
		// privacy_type, other_member_invite and upload_access (data[2] to data[4]) are quoted as
		// given.
		case 30:
		{
			sb.append(CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{\"conversation\":{\"name\":", "\"").append(Utility.encodeTags(data[0])).append("\",").toString());
			sb.append("\"description\":");
			sb.append("\"" + Utility.encodeTags(data[1]) + "\",");
			sb.append("\"privacy_type\":");
			StringBuilder builder = CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(new StringBuilder().append("\""), data[2], "\",", sb, "\"other_member_invite\":").append("\""), data[3], "\",", sb, "\"upload_access\":");
			builder.append("\"");
			builder.append(data[4]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		case 33:
		{
			sb.append("{\"ms_request\":{\"comment\":{\"attachments\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(new StringBuilder(), data[0], ",", sb, "\"body\":").append("\""), escapeJsonText(data[1]), "\"", sb, ",\"gif_url\":").append("\""), data[3], "\"", sb, "},");
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "\"parent_id\":", "\"");
			builder.append(data[2]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}");
			break;
		}

		// The shape depends on data.length. A length of 2 sends name and show_full_profile, 4 adds
		// work phone and mobile, and 5 also adds email_id. Any other length appends nothing, so
		// encode returns an empty string.
		case 35:
		{
			if (data.length == 2) {
				sb.append(CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{\"user\":{\"name\":", "\"").append(Utility.encodeTags(data[0])).append("\"").toString());
				// With two elements the user object closes here, so show_full_profile sits beside
				// user inside ms_request and two braces finish the body. In the 4- and 5-element
				// shapes it stays inside user, and three braces are needed.
				sb.append("},");
				sb.append("\"show_full_profile\":");
				StringBuilder builder = new StringBuilder();
				builder.append("\"");
				builder.append(Utility.encodeTags(data[1]));
				builder.append("\"");
				sb.append(builder.toString());
				sb.append("}}");
			} else if (data.length == 4) {
				sb.append(CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{\"user\":{\"name\":", "\"").append(Utility.encodeTags(data[0])).append("\",").toString());
				sb.append("\"work\":{\"phone\":");
				// data[1] and data[2] fill phone and mobile inside a nested work object. The
				// fragment ending in quote, brace and comma closes work before show_full_profile.
				StringBuilder builder = CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(new StringBuilder().append("\""), data[1], "\",", sb, "\"mobile\":").append("\""), data[2], "\"},", sb, "\"show_full_profile\":");
				builder.append("\"");
				builder.append(Utility.encodeTags(data[3]));
				builder.append("\"");
				sb.append(builder.toString());
				sb.append("}}}");
			} else if (data.length == 5) {
				sb.append(CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{\"user\":{\"name\":", "\"").append(Utility.encodeTags(data[0])).append("\",").toString());
				sb.append("\"email_id\":");
				StringBuilder builder = CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(new StringBuilder().append("\""), data[1], "\",", sb, "\"work\":{\"phone\":").append("\""), data[2], "\",", sb, "\"mobile\":").append("\""), data[3], "\"},", sb, "\"show_full_profile\":");
				builder.append("\"");
				builder.append(Utility.encodeTags(data[4]));
				builder.append("\"");
				sb.append(builder.toString());
				sb.append("}}}");
			}
			break;
		}

		// Feed post. attachments is raw JSON from data[0], users is a quoted array built from
		// data[1], and feed_type is data[2]. The array needs at least nine elements, and data[6]
		// to data[8] must be non-null because isEmpty is called on each of them.
		case 42:
		{
			sb.append("{\"ms_request\":{\"feed\":{\"attachments\":");
			sb.append(CommonHelpers.flushToBufferAndAppend(new StringBuilder(), data[0], ",", sb, "\"users\":").append(getRequiredArrayStringValues(data[1])).append(",").toString());
			sb.append("\"feed_type\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[2], "\",", sb, "\"body\":");
			// data[7] is the content type. When it equals RICH the body in data[3] is sent as is;
			// otherwise escapeJsonText prepares it. Both branches add the surrounding quotes.
			String body = !data[7].isEmpty()
					? CommonHelpers.appendTwoAndString(CommonHelpers.newBuilderFromString("\""), data[7].equals("RICH") ? data[3] : escapeJsonText(data[3]), "\"")
					: CommonHelpers.appendTwoAndString(CommonHelpers.newBuilderFromString("\""), escapeJsonText(data[3]), "\"");
			// gif_url from data[4] is quoted raw, and dm_subject from data[5] passes through
			// escapeJsonText. Each of the three optional keys that follow brings its own leading
			// comma.
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.flushToBufferAndAppend(CommonHelpers.appendThreeBuilderStrings(sb, body, ",\"gif_url\":", "\""), data[4], "\"", sb, ",\"dm_subject\":").append("\""), escapeJsonText(data[5]), "\"", sb);
			if (!data[6].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, ",\"dm_status\":", "\""), data[6], "\"", sb);
			}
			if (!data[8].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, ",\"is_ack\":", "\""), data[8], "\"", sb);
			}
			if (!data[7].isEmpty()) {
				StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, ",\"msg_content_type\":", "\"");
				builder.append(data[7]);
				builder.append("\"");
				sb.append(builder.toString());
			}
			sb.append("}}}");
			break;
		}

		case 44:
		case 385:
		{
			// Only data[3] is read; it becomes the quoted pin value inside the feed object.
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{\"feed\":{\"pin\":", "\"");
			builder.append(data[3]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// transaction_id is always the string 1. device_id is data[0] and email_id is data[2], and
		// the access object's status is data[1]. The three closing braces close access, ms_request
		// and the outer object.
		case 57:
		{
			sb.append("{\"ms_request\":{");
			sb.append("\"transaction_id\":");
			sb.append("\"1\"");
			sb.append(",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"device_id\":", "\""), data[0], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"email_id\":", "\""), data[2], "\"", sb, ",");
			StringBuilder builder = CommonHelpers.appendThreeBuilderStrings(sb, "\"access\":{", "\"status\":", "\"");
			builder.append(data[1]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Idea payload. transaction_id from data[0] sits directly in ms_request, and the idea
		// object holds the rest. The title passes through getRequiredValue, so a blank title is
		// sent as {} rather than as an empty string.
		case 60:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{\"transaction_id\":", "\""), data[0], "\"", sb, ",");
			sb.append("\"idea\":{");
			sb.append("\"title\":");
			sb.append(getRequiredValue(data[1]));
			sb.append(",");
			sb.append("\"is_patentable\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[2], "\"", sb, ",");
			// group_id is optional and carries its own trailing comma, so skipping it leaves no
			// doubled comma between is_patentable and tags.
			if (data[7] != null && !data[7].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, "\"group_id\":", "\""), data[7], "\",", sb);
			}
			sb.append("\"tags\":");
			// tags from data[3] are written without quotes by getRequiredArrayValues. description
			// (data[4]) is quoted but not escaped, and attachments (data[5]) is raw JSON.
			sb.append(getRequiredArrayValues(data[3]));
			sb.append(",");
			sb.append("\"description\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[4], "\"", sb, ",");
			sb.append("\"attachments\":");
			sb.append(data[5]);
			if (data[6] != null && !data[6].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendThreeBuilderStrings(sb, ",", "\"idea_campaign_id\":", "\""), data[6], "\"", sb);
			}
			sb.append("}}}");
			break;
		}

		// Same envelope as request 4, with the xml escaped and an extra ackbasedrequest value
		// taken from data[5].
		case 66:
		{
			StringBuilder builder = CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{", "\"userid\":", "\""), data[0], "\",", sb, "\"sessionid\":").append("\""), data[1], "\",", sb, "\"xml\":").append("\""), escapeJsonString(data[2]), "\",", sb, "\"ackbasedrequest\":");
			builder.append("\"");
			builder.append(data[5]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}");
			break;
		}

		// Group feed post. attachments is raw from data[0]; feed_type, group_id and visibility are
		// quoted from data[1] to data[3]. The body from data[4] passes through escapeJsonText, and
		// gif_url comes from data[5].
		case 68:
		{
			sb.append("{\"ms_request\":{\"feed\":{\"attachments\":");
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(new StringBuilder(), data[0], ",", sb, "\"feed_type\":").append("\""), data[1], "\",", sb, "\"group_id\":").append("\""), data[2], "\",", sb, "\"visibility\":").append("\""), data[3], "\",", sb, "\"body\":").append("\""), escapeJsonText(data[4]), "\"", sb, ",\"gif_url\":").append("\""), data[5], "\"", sb);
			// ext_tags is raw JSON and is added only when exactly seven elements are passed and
			// the last one is non-empty.
			if (data.length == 7 && !data[6].isEmpty()) {
				sb.append(",");
				sb.append("\"ext_tags\":");
				sb.append(data[6]);
			}
			sb.append("}}}");
			break;
		}

		// Attachment metadata. description passes through encodeTags, tags is quoted from data[1],
		// and dimensions is inserted as raw JSON from data[2].
		case 87:
		{
			sb.append("{\"ms_request\":{");
			sb.append("\"attachment\":{");
			sb.append("\"description\":");
			sb.append("\"" + Utility.encodeTags(data[0]) + "\",");
			sb.append("\"tags\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[1], "\",", sb, "\"dimensions\":");
			sb.append(data[2]);
			sb.append("}}}");
			break;
		}

		// Task payload. transaction_id from data[0] sits in ms_request, followed by the task
		// object. name passes through escapeJsonString and then getRequiredValue, so a blank name
		// becomes {}. data[1] must be non-null because getRequiredValue calls trim on it.
		case 103:
		case 104:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{\"transaction_id\":", "\""), data[0], "\"", sb, ",");
			sb.append("\"task\":{");
			sb.append("\"name\":");
			sb.append(getRequiredValue(escapeJsonString(data[1])));
			sb.append(",");
			sb.append("\"notes\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), escapeJsonString(data[2]), "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"best_case\":", "\""), data[3], "\"", sb, ",");
			sb.append("\"best_case_unit\":");
			sb.append(getRequiredValue(data[4]));
			sb.append(",");
			sb.append("\"worst_case\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[5], "\"", sb, ",");
			sb.append("\"worst_case_unit\":");
			sb.append(getRequiredValue(data[6]));
			sb.append(",");
			// assigned_to uses getResponsibleRequestString. It gives one quoted comma-joined
			// string such as "u1,u2", or the text null when data[7] is blank.
			sb.append("\"assigned_to\":");
			sb.append(getResponsibleRequestString(data[7]));
			sb.append(",");
			sb.append("\"due\":");
			sb.append(getRequiredValue(data[8]));
			sb.append(",");
			sb.append("\"due_on\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[9], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"task_property_type_id\":", "\""), data[10], "\"", sb, ",");
			sb.append("\"visibility\":");
			sb.append(getRequiredValue(data[11]));
			sb.append(",");
			// reviewers is {"reviewer":X} for one token in data[12], an object holding an array
			// for several tokens, or null when data[12] is blank.
			sb.append("\"reviewers\":");
			sb.append(getReviewerRequestString(data[12]));
			sb.append(",");
			sb.append("\"project_id\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[13], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"from_feed_id\":", "\""), data[14], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"task_property_priority_id\":", "\""), data[15], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"milestone_id\":", "\""), data[16], "\"", sb, ",");
			// attachments from data[17] is raw JSON. ext_tags is added only when exactly nineteen
			// elements are passed and the last one is non-empty.
			sb.append("\"attachments\":");
			sb.append(data[17]);
			if (data.length == 19 && !data[18].isEmpty()) {
				sb.append(",");
				sb.append("\"ext_tags\":");
				sb.append(data[18]);
			}
			sb.append("}}}");
			break;
		}

		// Task action. id is quoted, action goes through getRequiredValue (a blank action gives
		// {}), and comment is escaped with escapeJsonString.
		case 106:
		{
			sb.append("{\"ms_request\":{");
			sb.append("\"task\":{");
			sb.append("\"id\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[0], "\"", sb, ",");
			sb.append("\"action\":");
			sb.append(getRequiredValue(data[1]));
			sb.append(",");
			sb.append("\"comment\":");
			sb.append(CommonHelpers.appendTwoAndString(new StringBuilder().append("\""), escapeJsonString(data[2]), "\""));
			sb.append("}}}");
			break;
		}

		// details must be a Vector of AdvancedTask. The cast is unchecked, so a vector of other
		// objects fails only when an element is read. data[0] is the bucket name written into
		// every entry, and an empty vector throws inside buildPriorityEntries.
		case 109:
		{
			CommonHelpers.appendThreeToBuffer(sb, "{\"ms_request\":{", "\"tasks\":{", "\"task\":[");
			sb.append(buildPriorityEntries((Vector<AdvancedTask>) details, data[0]));
			sb.append("]");
			sb.append("}}}");
			break;
		}

		// Only a data[0] exactly equal to Team selects the team_share form. Any other value,
		// including team in lower case, selects user_share.
		case 120:
		{
			boolean isTeam = data[0].equals("Team");
			sb.append("{\"ms_request\":{");
			if (isTeam) {
				// In the team form, the id in data[1] is written raw without quotes, message
				// passes through encodeTags, and share_type is data[3].
				sb.append("\"team_share\":");
				sb.append("{\"id\":");
				sb.append(data[1]);
				sb.append("},");
				sb.append("\"message\":");
				sb.append("\"" + Utility.encodeTags(data[2]) + "\",");
				sb.append("\"share_type\":");
				StringBuilder builder = new StringBuilder();
				builder.append("\"");
				builder.append(data[3]);
				builder.append("\"");
				sb.append(builder.toString());
			} else {
				// In the user form, ids (data[1]) and email_ids (data[2]) become quoted arrays,
				// and role_name (data[3]) closes user_share. message from data[4] therefore sits
				// beside user_share in ms_request.
				sb.append("\"user_share\":");
				sb.append("{\"ids\":");
				sb.append(getRequiredArrayStringValues(data[1]));
				sb.append(",");
				sb.append("\"email_ids\":");
				sb.append(getRequiredArrayStringValues(data[2]));
				sb.append(",");
				sb.append("\"role_name\":");
				StringBuilder builder = CommonHelpers.flushToBufferAndAppend(new StringBuilder().append("\""), data[3], "\"},", sb, "\"message\":");
				builder.append("\"");
				builder.append(Utility.encodeTags(data[4]));
				builder.append("\"");
				sb.append(builder.toString());
			}
			sb.append("}}");
			break;
		}

		// Comment with a body from data[0] passed through escapeJsonText and a response quoted as
		// given from data[1].
		case 129:
		{
			StringBuilder builder = CommonHelpers.flushToBufferAndAppend(CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{\"comment\":{\"body\":", "\""), escapeJsonText(data[0]), "\",", sb, "\"response\":");
			builder.append("\"");
			builder.append(data[1]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Event object with user_id and rsvp quoted as given and a note from data[2] escaped with
		// escapeJsonString.
		case 130:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"event\":{", "\"user_id\":", "\""), data[0], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"rsvp\":", "\""), data[1], "\"", sb, ",");
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "\"note\":", "\"");
			builder.append(escapeJsonString(data[2]));
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Notification settings. Both branches write the same header: device_token, app_id, a
		// fixed client_id of android, and device_id. Then they open settings. Exactly four
		// elements send only is_active. Any other length sends all twenty-one values data[0] to
		// data[20], so fewer than twenty-one elements throws.
		case 132:
		{
			StringBuilder builder;
			String lastValue;
			if (data.length == 4) {
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"notification\":{", "\"device_token\":", "\""), data[0], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"app_id\":", "\""), data[1], "\"", sb, ",");
				sb.append("\"client_id\":");
				sb.append("\"android\"");
				sb.append(",");
				sb.append("\"device_id\":");
				CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[2], "\"", sb, ",");
				builder = CommonHelpers.appendThreeBuilderStrings(sb, "\"settings\":{", "\"is_active\":", "\"");
				lastValue = data[3];
			} else {
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"notification\":{", "\"device_token\":", "\""), data[0], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"app_id\":", "\""), data[1], "\"", sb, ",");
				sb.append("\"client_id\":");
				sb.append("\"android\"");
				sb.append(",");
				sb.append("\"device_id\":");
				CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[2], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "\"settings\":{", "\"is_active\":", "\""), data[3], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"send_status_updates\":", "\""), data[4], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"send_wall_updates\":", "\""), data[5], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"send_direct_messages\":", "\""), data[6], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"send_team_updates\":", "\""), data[7], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"send_huddle_updates\":", "\""), data[8], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"send_task_updates\":", "\""), data[9], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"send_application_feeds\":", "\""), data[10], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"send_file_updates\":", "\""), data[11], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"send_team_chats\":", "\""), data[12], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"send_private_chats\":", "\""), data[13], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"silent_time_enabled\":", "\""), data[14], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"silent_start_time\":", "\""), data[15], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"silent_end_time\":", "\""), data[16], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"time_zone_offset\":", "\""), data[17], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"primary\":", "\""), data[18], "\"", sb, ",");
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"secondary\":", "\""), data[19], "\"", sb, ",");
				builder = CommonHelpers.appendBufferThenBuilder(sb, "\"mentions\":", "\"");
				lastValue = data[20];
			}
			// builder and lastValue let both branches share the final value and the four closing
			// braces, which close settings, notification, ms_request and the outer object.
			builder.append(lastValue);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}}");
			break;
		}

		// Same header as request 132 but without a settings object; only data[0] to data[2] are
		// read.
		case 133:
		case 417:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"notification\":{", "\"device_token\":", "\""), data[0], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"app_id\":", "\""), data[1], "\"", sb, ",");
			sb.append("\"client_id\":");
			sb.append("\"android\"");
			sb.append(",");
			sb.append("\"device_id\":");
			StringBuilder builder = new StringBuilder();
			builder.append("\"");
			builder.append(data[2]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// personal_note is escaped with escapeJsonString. The email ids from data[1] become a
		// quoted array inside an email object, which is why four braces close the body.
		case 134:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"user\":{", "\"personal_note\":", "\""), escapeJsonString(data[0]), "\"", sb, ",");
			sb.append("\"email\":{\"ids\":");
			sb.append(getRequiredArrayStringValues(data[1]));
			sb.append("}}}}");
			break;
		}

		case 163:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"todo\":{", "\"description\":", "\""), escapeJsonText(data[1]), "\"", sb, ",");
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "\"priority\":", "\"");
			builder.append(data[2]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Mind the index order: id is data[1], description data[2], priority data[4] and position
		// data[3].
		case 168:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"todo\":{", "\"id\":", "\""), data[1], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"description\":", "\""), escapeJsonText(data[2]), "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"priority\":", "\""), data[4], "\"", sb, ",");
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "\"position\":", "\"");
			builder.append(data[3]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// is_pending has no trailing comma so that duedate can follow with its own comma. duedate
		// is raw data[5] and appears only when exactly six elements are passed, so a date string
		// must arrive already quoted.
		case 172:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"todo\":{", "\"id\":", "\""), data[1], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"description\":", "\""), escapeJsonText(data[2]), "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"priority\":", "\""), data[3], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, "\"is_pending\":", "\""), data[4], "\"", sb);
			if (data.length == 6) {
				sb.append(",");
				sb.append("\"duedate\":");
				sb.append(data[5]);
			}
			sb.append("}}}");
			break;
		}

		// Feed post without group fields: raw attachments, feed_type, a body through
		// escapeJsonText, and gif_url. ext_tags is added only with exactly five elements.
		case 200:
		case 203:
		{
			sb.append("{\"ms_request\":{\"feed\":{\"attachments\":");
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(new StringBuilder(), data[0], ",", sb, "\"feed_type\":").append("\""), data[1], "\",", sb, "\"body\":").append("\""), escapeJsonText(data[2]), "\"", sb, ",\"gif_url\":").append("\""), data[3], "\"", sb);
			if (data.length == 5 && !data[4].isEmpty()) {
				sb.append(",");
				sb.append("\"ext_tags\":");
				sb.append(data[4]);
			}
			sb.append("}}}");
			break;
		}

		// Group feed post with an optional acknowledgement; data must have at least eight
		// elements. is_ack from data[6] carries a trailing comma, so body can follow directly
		// whether or not is_ack was written.
		case 201:
		case 202:
		case 209:
		case 221:
		{
			sb.append("{\"ms_request\":{\"feed\":{\"attachments\":");
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(new StringBuilder(), data[0], ",", sb, "\"feed_type\":").append("\""), data[1], "\",", sb, "\"group_id\":").append("\""), data[2], "\",", sb, "\"visibility\":").append("\""), data[3], "\",", sb);
			if (data[6] != null && !data[6].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, "\"is_ack\":", "\""), data[6], "\",", sb);
			}
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.flushToBufferAndAppend(CommonHelpers.appendBufferThenBuilder(sb, "\"body\":", "\""), escapeJsonText(data[4]), "\"", sb, ",\"gif_url\":").append("\""), data[5], "\"", sb);
			if (data[7] != null && !data[7].isEmpty()) {
				// ext_tags takes raw JSON from data[7]. The empty-string arguments add nothing, so
				// no quotes surround the value.
				StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, ",\"ext_tags\":", "");
				builder.append(data[7]);
				builder.append("");
				sb.append(builder.toString());
			}
			sb.append("}}}");
			break;
		}

		// Message-only feed. The text in data[0] is sent unchanged when data[6] is RICH and
		// otherwise goes through escapeJsonText. gif_url (data[5]) and msg_content_type (data[6])
		// appear only when non-empty.
		case 216:
		{
			CommonHelpers.appendThreeToBuffer(sb, "{\"ms_request\":{", "\"feed\":{", "\"message\":");
			sb.append(!data[6].isEmpty()
					? CommonHelpers.appendTwoAndString(CommonHelpers.newBuilderFromString("\""), data[6].equals("RICH") ? data[0] : escapeJsonText(data[0]), "\"")
					: CommonHelpers.appendTwoAndString(CommonHelpers.newBuilderFromString("\""), escapeJsonText(data[0]), "\""));
			if (!data[5].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, ",\"gif_url\":", "\""), data[5], "\"", sb);
			}
			if (!data[6].isEmpty()) {
				StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, ",\"msg_content_type\":", "\"");
				builder.append(data[6]);
				builder.append("\"");
				sb.append(builder.toString());
			}
			sb.append("}}}");
			break;
		}

		// Comment text from data[0] is sent raw when data[3] is RICH and escaped otherwise.
		// gif_url from data[2] and msg_content_type from data[3] are optional, and each brings its
		// own leading comma.
		case 219:
		{
			CommonHelpers.appendThreeToBuffer(sb, "{\"ms_request\":{", "\"comment\":{", "\"comment\":");
			StringBuilder bodyBuilder = CommonHelpers.newBuilderFromString("\"");
			String body = !data[3].isEmpty() && data[3].equals("RICH") ? data[0] : escapeJsonText(data[0]);
			CommonHelpers.appendToBuilderAndBuffer(bodyBuilder, body, "\"", sb);
			if (!data[2].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, ",\"gif_url\":", "\""), data[2], "\"", sb);
			}
			if (!data[3].isEmpty()) {
				StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, ",\"msg_content_type\":", "\"");
				sb.append(CommonHelpers.appendTwoAndString(builder, data[3], "\""));
			}
			sb.append("}}}");
			break;
		}

		// Feed with a user list. The list in data[1] is split on commas and trimmed, unlike
		// request 42, and the body in data[3] passes through escapeJsonText.
		case 220:
		{
			sb.append("{\"ms_request\":{");
			sb.append("\"feed\":{");
			sb.append("\"attachments\":");
			sb.append(CommonHelpers.flushToBufferAndAppend(new StringBuilder(), data[0], ",", sb, "\"users\":").append(getRequiredArrayStringValues(data[1], ",")).append(",").toString());
			sb.append("\"feed_type\":");
			StringBuilder builder = CommonHelpers.flushToBufferAndAppend(new StringBuilder().append("\""), data[2], "\",", sb, "\"body\":");
			builder.append("\"");
			builder.append(escapeJsonText(data[3]));
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Upgrade check: six values, data[0] to data[5], quoted in fixed order without escaping.
		case 226:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"check_for_upgrade\":{", "\"app_version\":", "\""), data[0], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"app_type\":", "\""), data[1], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"mac_id\":", "\""), data[2], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"domain_url\":", "\""), data[3], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"os_version\":", "\""), data[4], "\"", sb, ",");
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "\"email_id\":", "\"");
			builder.append(data[5]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Only data[0] is read, as the quoted email inside the user object.
		case 252:
		{
			StringBuilder builder = CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"user\":{", "\"email\":", "\"");
			builder.append(data[0]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Both passwords pass through escapeJsonString, so a quote or backslash in them stays
		// inside the string.
		case 253:
		case 288:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"user\":{", "\"api_key\":", "\""), data[0], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"old_password\":", "\""), escapeJsonString(data[1]), "\"", sb, ",");
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "\"new_password\":", "\"");
			builder.append(escapeJsonString(data[2]));
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// These keys sit directly in ms_request with no inner object, so two braces close the
		// body; only name is escaped.
		case 254:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{", "\"api_key\":", "\""), data[0], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"email\":", "\""), data[1], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"client_id\":", "\""), data[2], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"name\":", "\""), escapeJsonString(data[3]), "\"", sb, ",");
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "\"oc_domain_url\":", "\"");
			builder.append(data[4]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}");
			break;
		}

		// Only data[1] is read, as the chat user_id.
		case 257:
		{
			StringBuilder builder = CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"chat\":{", "\"user_id\":", "\"");
			builder.append(data[1]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Conversation invite. Ids and emails become quoted arrays, and invite_msg and name pass
		// through encodeTags. msg_attachment_id and conv_image_id both take data[3],
		// conv_image_url is data[5] and ack_type is data[6].
		case 261:
		{
			sb.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":");
			sb.append(getRequiredArrayStringValues(data[0]) + ",");
			sb.append("\"member_email_ids\":");
			sb.append(getRequiredArrayStringValues(data[1]) + ",");
			sb.append("\"invite_msg\":");
			sb.append("\"" + Utility.encodeTags(data[2]) + "\",");
			sb.append("\"msg_attachment_id\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[3], "\",", sb, "\"name\":");
			sb.append("\"" + Utility.encodeTags(data[4]) + "\",");
			sb.append("\"conv_image_url\":");
			StringBuilder builder = CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(new StringBuilder().append("\""), data[5], "\",", sb, "\"conv_image_id\":").append("\""), data[3], "\",", sb, "\"ack_type\":");
			builder.append("\"");
			builder.append(data[6]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Group object with name through encodeTags and convId quoted from data[1].
		case 262:
		{
			sb.append(CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{\"group\":{\"name\":", "\"").append(Utility.encodeTags(data[0])).append("\",").toString());
			sb.append("\"convId\":");
			StringBuilder builder = new StringBuilder();
			builder.append("\"");
			builder.append(data[1]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Profile edit. name is escaped inline, backslashes first and then quotes; in the
		// replaceAll replacement the doubled backslash yields one literal backslash before each
		// quote. work holds mobile from data[1].
		case 266:
		{
			sb.append("{\"ms_request\":{\"user\":{\"name\":");
			sb.append("\"" + data[0].replace("\\", "\\\\").replaceAll("\"", "\\\\\"") + "\", ");
			sb.append("\"work\":{\"mobile\":");
			CommonHelpers.appendToBuilderAndBuffer(new StringBuilder().append("\""), data[1], "\"}, \"about_me\":", sb);
			// about_me from data[4] gets the same backslash and quote escaping before
			// escapeJsonText. Because of this order, the backslash-n sequences that escapeJsonText
			// inserts are not doubled.
			String aboutMe = escapeJsonText(data[4].replace("\\", "\\\\").replaceAll("\"", "\\\\\""));
			StringBuilder builder = CommonHelpers.newBuilderFromString("\"");
			builder.append(aboutMe);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Adds members by ids from data[0] and emails from data[1], both as quoted arrays.
		case 267:
		{
			sb.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":");
			sb.append(getRequiredArrayStringValues(data[0]) + ",");
			sb.append("\"member_email_ids\":");
			sb.append(getRequiredArrayStringValues(data[1]));
			sb.append("}}}");
			break;
		}

		// Single quoted other_member_invite value from data[0].
		case 271:
		{
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{\"conversation\":{\"other_member_invite\":", "\"");
			builder.append(data[0]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Removal request: both add lists are empty arrays, and only data[0] fills
		// remove_member_ids.
		case 273:
		{
			sb.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":");
			sb.append(getRequiredArrayStringValues("") + ",");
			sb.append("\"member_email_ids\":");
			sb.append(getRequiredArrayStringValues("") + ",");
			sb.append("\"remove_member_ids\":");
			sb.append(getRequiredArrayStringValues(data[0]));
			sb.append("}}}");
			break;
		}

		// conversation_msg_id from data[0] is written without quotes, so it must be a bare JSON
		// value such as a number. initials, is_https and conversation_id are quoted.
		case 279:
		case 683:
		{
			sb.append("{\"ms_request\":{");
			sb.append("\"conversation_msg_id\":");
			StringBuilder builder = CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(new StringBuilder(), data[0], ",", sb, "\"initials\":").append("\""), data[1], "\", ", sb, "\"is_https\":").append("\""), data[2], "\", ", sb, "\"conversation_id\":");
			builder.append("\"");
			builder.append(data[3]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}");
			break;
		}

		// Single quoted msg_id from data[0] inside the conversation object.
		case 285:
		{
			sb.append("{\"ms_request\":{");
			sb.append("\"conversation\":{");
			sb.append("\"msg_id\":");
			StringBuilder builder = new StringBuilder();
			builder.append("\"");
			builder.append(data[0]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// mute_start_time, mute_end_time and time_zone_offset come from data[0] to data[2], all
		// quoted.
		case 286:
		{
			sb.append("{\"ms_request\":{");
			sb.append("\"conversation\":{");
			sb.append("\"mute_start_time\":");
			StringBuilder builder = CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(new StringBuilder().append("\""), data[0], "\",", sb, "\"mute_end_time\":").append("\""), data[1], "\",", sb, "\"time_zone_offset\":");
			builder.append("\"");
			builder.append(data[2]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Four quoted ids directly in ms_request: userid, otheruserid, sessionid and messageid.
		case 299:
		{
			StringBuilder builder = CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{", "\"userid\":", "\""), data[0], "\",", sb, "\"otheruserid\":").append("\""), data[1], "\",", sb, "\"sessionid\":").append("\""), data[2], "\",", sb, "\"messageid\":");
			builder.append("\"");
			builder.append(data[3]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}");
			break;
		}

		// Like request 10 with an added current_version and an is_active that is always present,
		// reading seven values data[0] to data[6].
		case 303:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"user\":{", "\"api_key\":", "\""), data[0], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"current_version\":", "\""), data[1], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"device_id\":", "\""), data[2], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"device_token\":", "\""), data[3], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"client_id\":", "\""), data[4], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"is_active\":", "\""), data[5], "\"", sb, ",");
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "\"app_id\":", "\"");
			builder.append(data[6]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Same as request 8, except that data[2] fills parent_id instead of comment_type.
		case 323:
		{
			sb.append("{\"ms_request\":{\"comment\":{\"attachments\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.flushToBufferAndAppend(new StringBuilder(), data[0], ",", sb, "\"parent_id\":").append("\""), data[2], "\",", sb, "\"body\":");
			StringBuilder bodyBuilder = CommonHelpers.newBuilderFromString("\"");
			String body = data.length > 4 && !data[4].isEmpty() && data[4].equals("RICH") ? data[1] : escapeJsonText(data[1]);
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.flushToBufferAndAppend(bodyBuilder, body, "\"", sb, ",\"gif_url\":").append("\""), data[3], "\"", sb);
			if (data.length > 4 && !data[4].isEmpty()) {
				StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, ",\"msg_content_type\":", "\"");
				sb.append(CommonHelpers.appendTwoAndString(builder, data[4], "\""));
			}
			sb.append("}}}");
			break;
		}

		// api_key and email directly in ms_request, closed with two braces.
		case 329:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{", "\"api_key\":", "\""), data[0], "\"", sb, ",");
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "\"email\":", "\"");
			builder.append(data[1]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}");
			break;
		}

		// Poll feed. message passes through escapeJsonText, followed by eight quoted settings from
		// data[1] to data[8]. data needs at least eleven elements because data[10] is checked.
		// notify_all from data[10] is optional and carries its own trailing comma.
		case 331:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"feed\":{", "\"message\":", "\""), escapeJsonText(data[0]), "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"project_id\":", "\""), data[1], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"feed_type\":", "\""), data[2], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"visibility\":", "\""), data[3], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"allow_multiple_vote\":", "\""), data[4], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"close_poll_time\":", "\""), data[5], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"custom_labels\":", "\""), data[6], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"is_custom_label\":", "\""), data[7], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"allow_comment\":", "\""), data[8], "\"", sb, ",");
			if (!data[10].isEmpty()) {
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"notify_all\":", "\""), data[10], "\"", sb, ",");
			}
			// attachments (data[9]) is raw JSON. Each optional key after it starts with a comma:
			// ext_tags needs twelve or more elements and a non-empty data[11], and result_format
			// needs exactly thirteen elements.
			sb.append("\"attachments\":");
			sb.append(data[9]);
			if (data.length >= 12 && !data[11].isEmpty()) {
				sb.append(",");
				sb.append("\"ext_tags\":");
				sb.append(data[11]);
			}
			if (data.length == 13 && !data[12].isEmpty()) {
				StringBuilder builder = CommonHelpers.appendThreeBuilderStrings(sb, ",", "\"result_format\":", "\"");
				sb.append(CommonHelpers.appendTwoAndString(builder, data[12], "\""));
			}
			sb.append("}}}");
			break;
		}

		// Poll update with allow_comment, message through encodeTags and close_poll_time. notify
		// needs at least four elements, and result_format needs exactly five.
		case 332:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"feed\":{", "\"allow_comment\":", "\""), data[0], "\"", sb, ",");
			sb.append(CommonHelpers.appendBufferThenBuilder(sb, "\"message\":", "\"").append(Utility.encodeTags(data[1])).append("\"").toString());
			sb.append(",");
			sb.append("\"close_poll_time\":");
			CommonHelpers.appendToBuilderAndBuffer(new StringBuilder().append("\""), data[2], "\"", sb);
			if (data.length >= 4 && data[3] != null && !data[3].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendThreeBuilderStrings(sb, ",", "\"notify\":", "\""), data[3], "\"", sb);
			}
			if (data.length == 5 && !data[4].isEmpty()) {
				StringBuilder builder = CommonHelpers.appendThreeBuilderStrings(sb, ",", "\"result_format\":", "\"");
				sb.append(CommonHelpers.appendTwoAndString(builder, data[4], "\""));
			}
			sb.append("}}}");
			break;
		}

		// Like request 261 with an extra group_ids array from data[2], which shifts every later
		// field by one. msg_attachment_id and conv_image_id both take data[4].
		case 335:
		{
			sb.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":");
			sb.append(getRequiredArrayStringValues(data[0]) + ",");
			sb.append("\"member_email_ids\":");
			sb.append(getRequiredArrayStringValues(data[1]) + ",");
			sb.append("\"group_ids\":");
			sb.append(getRequiredArrayStringValues(data[2]) + ",");
			sb.append("\"invite_msg\":");
			sb.append("\"" + Utility.encodeTags(data[3]) + "\",");
			sb.append("\"msg_attachment_id\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[4], "\",", sb, "\"name\":");
			sb.append("\"" + Utility.encodeTags(data[5]) + "\",");
			sb.append("\"conv_image_url\":");
			StringBuilder builder = CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(new StringBuilder().append("\""), data[6], "\",", sb, "\"conv_image_id\":").append("\""), data[4], "\",", sb, "\"ack_type\":");
			builder.append("\"");
			builder.append(data[7]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// user_ids becomes a quoted array from data[0], and personal_note is escaped with
		// escapeJsonString.
		case 336:
		{
			sb.append("{\"ms_request\":{\"user\":{");
			sb.append("\"user_ids\":");
			sb.append(getRequiredArrayStringValues(data[0]));
			sb.append(",");
			sb.append("\"personal_note\":");
			StringBuilder builder = new StringBuilder();
			builder.append("\"");
			builder.append(escapeJsonString(data[1]));
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Post payload. attachments is raw from data[0]; title (data[1]) is quoted without
		// escaping, and description goes through escapeJsonText. data[3] to data[9] fill the fixed
		// keys up to expire_on, which has no trailing comma, so each optional key adds its own.
		case 340:
		{
			sb.append("{\"ms_request\":{\"post\":{");
			sb.append("\"attachments\":");
			sb.append(data[0]);
			sb.append(",");
			sb.append("\"title\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[1], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"description\":", "\""), escapeJsonText(data[2]), "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"conversation_id\":", "\""), data[3], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"comments_enabled\":", "\""), data[4], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"must_read\":", "\""), data[5], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"must_read_ack_option\":", "\""), data[6], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"is_announcement\":", "\""), data[7], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"expire_option\":", "\""), data[8], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, "\"expire_on\":", "\""), data[9], "\"", sb);
			// cc_id is written whenever an eleventh element exists, even when it is empty. Most
			// later keys need a non-empty value, but category_ids needs only a non-null one.
			if (data.length > 10) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendThreeBuilderStrings(sb, ",", "\"cc_id\":", "\""), data[10], "\"", sb);
			}
			if (data.length > 11 && !data[11].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, ",\"post_content_type\":", "\""), data[11], "\"", sb);
			}
			if (data.length > 12 && !data[12].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, ",\"voice_enabled\":", "\""), data[12], "\"", sb);
			}
			if (data.length > 13 && !data[13].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, ",\"status\":", "\""), data[13], "\"", sb);
			}
			if (data.length > 14 && !data[14].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, ",\"schedule_date\":", "\""), data[14], "\"", sb);
			}
			if (data.length > 15 && !data[15].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, ",\"schedule_time\":", "\""), data[15], "\"", sb);
			}
			if (data.length > 16 && !data[16].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, ",\"archive_option\":", "\""), data[16], "\"", sb);
			}
			if (data.length > 17 && !data[17].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, ",\"archived_on\":", "\""), data[17], "\"", sb);
			}
			if (data.length > 18 && data[18] != null) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, ",\"category_ids\":", "\""), data[18], "\"", sb);
			}
			if (data.length > 19 && data[19] != null && !data[19].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, ",\"featured_image\":", "\""), data[19], "\"", sb);
			}
			// created_from is always M; the spaces around the colon are ordinary JSON whitespace.
			sb.append(",\"created_from\" : \"M\"");
			sb.append("}}}");
			break;
		}

		// likeable_id and likeable_type, quoted from data[0] and data[1].
		case 347:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{", "\"likeable_id\":", "\""), data[0], "\"", sb, ",");
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "\"likeable_type\":", "\"");
			builder.append(data[1]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}");
			break;
		}

		// File action. With four elements, the location comes from data[0]: N gives folder_type N,
		// a value starting with C: gives folder_type C plus a conversation_id, and anything else
		// is written raw as folder_id.
		case 352:
		{
			int length = data.length;
			sb.append("{\"ms_request\":{");
			if (length == 4) {
				String folder;
				// Example for the C: branch: C:42 yields conversation_id "42", because the
				// substring starts just after the first colon.
				if (data[0].equals("N")) {
					CommonHelpers.appendThreeToBuffer(sb, "\"from_mobile\":", "\"true\",", "\"folder_type\":");
					folder = "\"N\"";
				} else if (data[0].startsWith("C:")) {
					sb.append("\"from_mobile\":");
					sb.append("\"true\",");
					sb.append("\"folder_type\":");
					sb.append("\"C\",");
					folder = CommonHelpers.appendBufferThenBuilder(sb, "\"conversation_id\":", "\"").append(data[0].substring(data[0].indexOf(":") + 1)).append("\"").toString();
				} else {
					sb.append("\"folder_id\":");
					folder = data[0];
				}
				sb.append(folder);
				// file_ids is data[1], quoted. At most one of dimentions (data[2], raw JSON) or
				// comment (data[3], raw) is sent, and dimentions wins when both are non-empty.
				// notify is then the bare number 0.
				CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, ",", "\"file_ids\":", "\""), data[1], "\"", sb, ",");
				if (!data[2].isEmpty()) {
					sb.append("\"dimentions\":");
					sb.append(data[2]);
					sb.append(",");
				} else if (!data[3].isEmpty()) {
					sb.append("\"comment\":");
					sb.append(data[3]);
					sb.append(",");
				}
				sb.append("\"notify\":");
				sb.append(0);
			} else {
				// Any other length writes a raw folder_id, quoted file_ids, a dimentions object
				// with description from data[2] and an empty tag, a quoted comment from data[3],
				// and notify 1.
				sb.append("\"folder_id\":");
				sb.append(data[0]);
				sb.append(",");
				sb.append("\"file_ids\":");
				CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[1], "\"", sb, ",");
				sb.append("\"dimentions\":{\"description\":\"");
				CommonHelpers.appendThreeToBuffer(sb, data[2], "\",\"tag\":\"\"},", "\"comment\":\"");
				sb.append(data[3]);
				sb.append("\",");
				sb.append("\"notify\":");
				sb.append(1);
			}
			sb.append("}}");
			break;
		}

		// msg_id is an array built from data[0], split on commas and trimmed.
		case 353:
		{
			CommonHelpers.appendThreeToBuffer(sb, "{\"ms_request\":{", "\"conversation\":{", "\"msg_id\":");
			sb.append(getRequiredArrayStringValues(data[0], ","));
			sb.append("}}}");
			break;
		}

		// Feed object with a quoted id and type and a message escaped with escapeJsonString.
		case 367:
		{
			sb.append("{\"ms_request\":{");
			sb.append("\"feed\":{");
			sb.append("\"id\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[0], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"type\":", "\""), data[1], "\"", sb, ",");
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "\"message\":", "\"");
			builder.append(escapeJsonString(data[2]));
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// source is a quoted array from data[0]; destination is the single quoted value data[1].
		case 369:
		{
			CommonHelpers.appendThreeToBuffer(sb, "{\"ms_request\":{", "\"files\":{", "\"source\":");
			sb.append(getRequiredArrayStringValues(data[0]));
			sb.append(",");
			sb.append("\"destination\":");
			StringBuilder builder = new StringBuilder();
			builder.append("\"");
			builder.append(data[1]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Rename uses only data[0], passed through encodeTags.
		case 371:
		{
			sb.append("{\"ms_request\":{");
			sb.append("\"file\":{");
			sb.append("\"name\":");
			StringBuilder builder = new StringBuilder();
			builder.append("\"");
			builder.append(Utility.encodeTags(data[0]));
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Folder name from data[0] is escaped with escapeJsonString; parent comes from data[1].
		case 372:
		{
			sb.append("{\"ms_request\":{");
			sb.append("\"folder\":{");
			sb.append("\"name\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), escapeJsonString(data[0]), "\"", sb, ",");
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "\"parent\":", "\"");
			builder.append(data[1]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Same shape as request 369, under a folders object.
		case 373:
		{
			CommonHelpers.appendThreeToBuffer(sb, "{\"ms_request\":{", "\"folders\":{", "\"source\":");
			sb.append(getRequiredArrayStringValues(data[0]));
			sb.append(",");
			sb.append("\"destination\":");
			StringBuilder builder = new StringBuilder();
			builder.append("\"");
			builder.append(data[1]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Folder name from data[0] passes through encodeTags.
		case 376:
		{
			sb.append("{\"ms_request\":{");
			sb.append("\"folder\":{");
			sb.append("\"name\":");
			StringBuilder builder = new StringBuilder();
			builder.append("\"");
			builder.append(Utility.encodeTags(data[0]));
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// id and title are quoted from data[0] and data[1] without escaping. icon_properties is
		// added only when data[2] is non-empty, with class from data[3] and background-color from
		// data[2].
		case 386:
		{
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.flushToBufferAndStart(CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{", "\"id\":\""), data[0], "\",", sb, "\"title\":\""), data[1], "\"", sb);
			if (!data[2].isEmpty()) {
				sb.append(CommonHelpers.appendTwoAndString(CommonHelpers.newBuilderFromString(",\"icon_properties\": {\"class\":\"").append(data[3]).append("\",\"background-color\":\""), data[2], "\"}"));
			}
			sb.append("}}");
			break;
		}

		// wiki_id, parent_id and project_id are quoted from data[0] to data[2] directly in
		// ms_request.
		case 392:
		{
			StringBuilder builder = CommonHelpers.flushToBufferAndStart(CommonHelpers.flushToBufferAndStart(CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{", "\"wiki_id\":\""), data[0], "\",", sb, "\"parent_id\":\""), data[1], "\",", sb, "\"project_id\":\"");
			builder.append(data[2]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}");
			break;
		}

		// Only wiki_id from data[0].
		case 393:
		{
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{", "\"wiki_id\":\"");
			builder.append(data[0]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}");
			break;
		}

		// data[0] names a key inside the data object, and data[1] is its raw JSON value. The
		// fragment closes data before isEnd, which is the raw value of data[2].
		case 396:
		{
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{", "\"data\":{", "\""), data[0], "\":", sb);
			CommonHelpers.appendThreeToBuffer(sb, data[1], "},", "\"isEnd\":");
			sb.append(data[2]);
			// When data[4] is exactly true, the first brace closes ms_request, so isRetake is
			// written at the top level beside ms_request and the last brace closes the outer
			// object. Otherwise two braces close ms_request and the outer object. data[4] must be
			// non-null.
			if (data[4].equals("true")) {
				sb.append("},");
				sb.append("\"isRetake\":");
				sb.append(data[4]);
				sb.append("}");
			} else {
				sb.append("}}");
			}
			break;
		}

		// Same as request 396 but without the retake branch.
		case 399:
		{
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{", "\"data\":{", "\""), data[0], "\":", sb);
			CommonHelpers.appendThreeToBuffer(sb, data[1], "},", "\"isEnd\":");
			sb.append(data[2]);
			sb.append("}}");
			break;
		}

		// domain_id and email_id, quoted from data[0] and data[1].
		case 408:
		{
			sb.append("{\"ms_request\":{");
			sb.append("\"user\":{");
			sb.append("\"domain_id\":");
			StringBuilder builder = CommonHelpers.flushToBufferAndAppend(new StringBuilder().append("\""), data[0], "\",", sb, "\"email_id\":");
			builder.append("\"");
			builder.append(data[1]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		// Only data[1] is read, as is_notification_on_mobile.
		case 416:
		{
			StringBuilder builder = CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"reminder_setting\":{", "\"is_notification_on_mobile\":", "\"");
			builder.append(data[1]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		case 418:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"notification\":{", "\"device_token\":", "\""), data[0], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"app_id\":", "\""), data[1], "\"", sb, ",");
			sb.append("\"client_id\":");
			sb.append("\"android\"");
			sb.append(",");
			sb.append("\"device_id\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[2], "\",", sb, "\"settings\":{");
			// notify_on_mobile (data[3]) is quoted. reminder_notify_on_mobile, send_private_chats
			// and send_team_chats (data[4] to data[6]) are written bare because the empty-string
			// appends add nothing, so callers pass JSON literals such as true or false there. Four
			// braces close settings, notification, ms_request and the outer object.
			StringBuilder builder = CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.appendBufferThenBuilder(sb, "\"notify_on_mobile\":", "\""), data[3], "\",", sb, "\"reminder_notify_on_mobile\":").append(""), data[4], ",", sb, "\"send_private_chats\":").append(""), data[5], ",", sb, "\"send_team_chats\":");
			builder.append("");
			builder.append(data[6]);
			builder.append("");
			sb.append(builder.toString());
			sb.append("}}}}");
			break;
		}

		case 419:
		{
			// Single quoted im_permission value from data[0].
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{\"conversation\":{\"im_permission\":", "\"");
			builder.append(data[0]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		case 421:
		{
			// message from data[0] passes through encodeTags and sits directly in ms_request.
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{\"message\":", "\"");
			builder.append(Utility.encodeTags(data[0]));
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}");
			break;
		}

		// TextUtils.join writes every element of data raw between brackets. Example: elements 5
		// and 8 give [5,8], and an empty array gives [].
		case 422:
		{
			sb.append("{\"ms_request\":{\"user_ids\":");
			StringBuilder builder = new StringBuilder();
			builder.append("[");
			builder.append(TextUtils.join(",", data));
			builder.append("]");
			sb.append(builder.toString());
			sb.append("}}");
			break;
		}

		case 425:
		{
			// Single quoted user_locale from data[0].
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{\"user_locale\":", "\"");
			builder.append(data[0]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}");
			break;
		}

		// Team admin action with user_type G. add_member_ids is a quoted single space rather than
		// an array, and the other member lists are empty arrays. Only data[0], the user_id, is
		// read.
		case 427:
		{
			sb.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":");
			sb.append("\" \",");
			sb.append("\"member_email_ids\":");
			sb.append(getRequiredArrayStringValues("") + ",");
			sb.append("\"remove_member_ids\":");
			sb.append(getRequiredArrayStringValues("") + ",");
			sb.append("\"team_admin_action\":{\"user_id\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[0], "\",", sb, "\"user_type\":");
			sb.append("\"G\"");
			sb.append("}}}}");
			break;
		}

		// Identical to request 427 except that user_type is B.
		case 431:
		{
			sb.append("{\"ms_request\":{\"conversation\":{\"add_member_ids\":");
			sb.append("\" \",");
			sb.append("\"member_email_ids\":");
			sb.append(getRequiredArrayStringValues("") + ",");
			sb.append("\"remove_member_ids\":");
			sb.append(getRequiredArrayStringValues("") + ",");
			sb.append("\"team_admin_action\":{\"user_id\":");
			CommonHelpers.appendToBuilderAndBufferSuffix(new StringBuilder().append("\""), data[0], "\",", sb, "\"user_type\":");
			sb.append("\"B\"");
			sb.append("}}}}");
			break;
		}

		// data[0] names the inner object. name and description pass through encodeTags, and
		// data[3] to data[7] are quoted as given, from conv_image_url to completion_date.
		case 433:
		{
			sb.append(CommonHelpers.flushToBufferAndStart(CommonHelpers.newBuilderFromString("{\"ms_request\":{\""), data[0], "\":{", sb, "\"name\":\"").append(Utility.encodeTags(data[1])).append("\",").toString());
			sb.append("\"description\":\"" + Utility.encodeTags(data[2]) + "\",");
			StringBuilder builder = CommonHelpers.flushToBufferAndStart(CommonHelpers.flushToBufferAndStart(CommonHelpers.flushToBufferAndStart(CommonHelpers.flushToBufferAndStart(new StringBuilder().append("\"conv_image_url\":\""), data[3], "\",", sb, "\"privacy_type\":\""), data[4], "\",", sb, "\"default_member_role\":\""), data[5], "\",", sb, "\"start_date\":\""), data[6], "\",", sb, "\"completion_date\":\"");
			builder.append(data[7]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		case 435:
		{
			// Same join as request 422, under a module key.
			sb.append("{\"ms_request\":{\"module\":");
			StringBuilder builder = new StringBuilder();
			builder.append("[");
			builder.append(TextUtils.join(",", data));
			builder.append("]");
			sb.append(builder.toString());
			sb.append("}}");
			break;
		}

		// The one case without the ms_request wrapper: data[0] is placed raw inside brackets.
		case 436:
		{
			sb.append("[");
			sb.append(data[0]);
			sb.append("]");
			break;
		}

		// data[0] is the key under full_profile. Fewer than three elements wrap data[1] in braces
		// as an object, and three or more wrap it in brackets as an array, so only the length of
		// data chooses the shape.
		case 438:
		{
			StringBuilder builder;
			String closing;
			if (data.length < 3) {
				builder = CommonHelpers.flushToBufferAndStart(CommonHelpers.newBuilderFromString("{\"ms_request\" : {\"full_profile\" : {\""), data[0], "\":", sb, "{");
				builder.append(data[1]);
				closing = "}";
			} else {
				builder = CommonHelpers.flushToBufferAndStart(CommonHelpers.newBuilderFromString("{\"ms_request\" : {\"full_profile\" : {\""), data[0], "\":", sb, "[");
				builder.append(data[1]);
				closing = "]";
			}
			builder.append(closing);
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		case 439:
		{
			sb.append("{\"ms_request\":{\"feed\":{");
			sb.append("\"enable_news_feed_filter\":");
			// enable_news_feed_filter is a bare boolean: StringBuffer.append(boolean) writes true
			// only when data[0] is exactly true, and false for anything else. More than two
			// elements add a custom_feed_setting object from data[1] to data[6], so that form
			// needs seven elements.
			sb.append(data[0].equals("true"));
			if (data.length > 2) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.flushToBufferAndStart(CommonHelpers.flushToBufferAndStart(CommonHelpers.flushToBufferAndStart(CommonHelpers.flushToBufferAndStart(CommonHelpers.flushToBufferAndStart(CommonHelpers.appendThreeBuilderStrings(sb, ",", "\"custom_feed_setting\":{", "\"my_primary_feeds\":\""), data[1], "\",", sb, "\"my_secondary_feeds\":\""), data[2], "\",", sb, "\"primary_only\":\""), data[3], "\",", sb, "\"secondary_only\":\""), data[4], "\",", sb, "\"mentions\":\""), data[5], "\",", sb, "\"pinned\":\""), data[6], "\"", sb);
				sb.append("}");
			}
			sb.append("}}}");
			break;
		}

		case 441:
		{
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{\"conversation\":{\"can_view_member\":", "\"");
			builder.append(data[0]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		case 442:
		{
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{", "\"email\":", "\""), data[0], "\"", sb, ",");
			// is_domain_url is always the string true.
			sb.append("\"is_domain_url\":\"true\"");
			sb.append("}}");
			break;
		}

		case 443:
		{
			// tos_accepted is the raw value of data[0], so a JSON literal such as true is
			// expected.
			StringBuilder builder = CommonHelpers.newBuilderFromString("{\"ms_request\" : {\"user\" : {\"tos_accepted\": ");
			builder.append(data[0]);
			builder.append("}}}");
			sb.append(builder.toString());
			break;
		}

		case 444:
		{
			// Single quoted important_msg_sender value from data[0].
			StringBuilder builder = CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":{\"conversation\":{\"important_msg_sender\":", "\"");
			builder.append(data[0]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		case 449:
		{
			StringBuilder builder = CommonHelpers.newBuilderFromString("{\"ms_request\" :{ \"todo_section\":{\"priority_name\":\"");
			builder.append(data[0]);
			builder.append("\",\"description\":\"");
			builder.append(data[1]);
			builder.append("\",\"color\":\"");
			builder.append(data[2]);
			builder.append("\",\"share_with\":\"");
			builder.append(data[3]);
			builder.append("\",\"is_enable\":\"");
			builder.append(data[4]);
			builder.append("\",\"share_users\":\"");
			builder.append(data[5]);
			builder.append("\"}}}");
			sb.append(builder.toString());
			break;
		}

		case 450:
		{
			// The update form has the same keys plus id, which is taken from the last element,
			// data[6].
			StringBuilder builder = CommonHelpers.newBuilderFromString("{\"ms_request\" :{ \"todo_section\":{\"id\":\"");
			builder.append(data[6]);
			builder.append("\",\"priority_name\":\"");
			builder.append(data[0]);
			builder.append("\",\"description\":\"");
			builder.append(data[1]);
			builder.append("\",\"color\":\"");
			builder.append(data[2]);
			builder.append("\",\"share_with\":\"");
			builder.append(data[3]);
			builder.append("\",\"is_enable\":\"");
			builder.append(data[4]);
			builder.append("\",\"share_users\":\"");
			builder.append(data[5]);
			builder.append("\"}}}");
			sb.append(builder.toString());
			break;
		}

		case 451:
		{
			// The indexes body is raw JSON from data[0], placed between braces.
			StringBuilder builder = CommonHelpers.newBuilderFromString("{\"ms_request\":{\"todo_section\":{\"indexes\":{");
			builder.append(data[0]);
			builder.append("}}}}");
			sb.append(builder.toString());
			break;
		}

		case 455:
		{
			// The leading space is JSON whitespace; only data[0] is read.
			StringBuilder builder = CommonHelpers.newBuilderFromString(" {\"ms_request\":{\"team\":{\"notify_on_mobile\":\"");
			builder.append(data[0]);
			builder.append("\"}}}");
			sb.append(builder.toString());
			break;
		}

		case 457:
		{
			sb.append("{\"ms_request\":{");
			sb.append("\"conversation\":{");
			sb.append("\"is_accept\":");
			// is_accept, user_queue_id, notification_id, generate_feed and user_id are quoted from
			// data[0] to data[4].
			StringBuilder builder = CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(new StringBuilder().append("\""), data[0], "\",", sb, "\"user_queue_id\":").append("\""), data[1], "\",", sb, "\"notification_id\":").append("\""), data[2], "\",", sb, "\"generate_feed\":").append("\""), data[3], "\",", sb, "\"user_id\":");
			builder.append("\"");
			builder.append(data[4]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		case 473:
		{
			// Award payload. for, conversation_id and colleagues are quoted, while recognition_id
			// (data[1]) is written without quotes. tags (data[6]) and notify_followers (data[7])
			// are optional and each has a trailing comma; data needs at least eight elements
			// because both are tested. ext_tags is raw and requires exactly nine elements.
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.flushToBufferAndStart(CommonHelpers.flushToBufferAndStart(CommonHelpers.flushToBufferAndStart(CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":", "{\"award\":{\"for\":\""), data[0], "\",", sb, "\"recognition_id\": "), data[1], ",", sb, "\"conversation_id\":\""), data[2], "\",", sb, "\"colleagues\":\""), data[3], "\",", sb);
			if (data[6] != null && !data[6].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.newBuilderFromString("\"tags\":\""), data[6], "\",", sb);
			}
			if (data[7] != null && !data[7].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.newBuilderFromString("\"notify_followers\":\""), data[7], "\",", sb);
			}
			if (data.length == 9 && !data[8].isEmpty()) {
				sb.append("\"ext_tags\":");
				sb.append(data[8]);
				sb.append(",");
			}
			// message, passed through encodeTags, closes the award object, so category (data[5])
			// sits beside award in ms_request.
			sb.append(CommonHelpers.newBuilderFromString("\"message\":\"").append(Utility.encodeTags(data[4])).append("\"},").toString());
			StringBuilder builder = new StringBuilder();
			builder.append("\"category\":\"");
			builder.append(data[5]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}");
			break;
		}

		case 478:
		{
			StringBuilder builder = CommonHelpers.newBuilderFromString("{\"ms_request\" : {\"user\" : {\"privacy_policy_flag\": ");
			builder.append(data[0]);
			builder.append("}}}");
			sb.append(builder.toString());
			break;
		}

		case 514:
		{
			// Greeting payload: greeting_id is data[1] and for is data[0], while custom and
			// attachment_url are always empty strings. category is raw data[5] at ms_request
			// level, so it must already be JSON.
			sb.append("{\"ms_request\":{\"greeting\":{\"greeting_id\":\"");
			sb.append(data[1]);
			sb.append("\", \"custom\":\"\", \"attachment_url\":\"\", \"for\":\"");
			sb.append(data[0]);
			sb.append("\", \"conversation_id\":\"");
			sb.append(data[2]);
			sb.append("\", \"colleagues\":\"");
			sb.append(data[3]);
			sb.append("\", \"message\":\"");
			sb.append(Utility.encodeTags(data[4]));
			sb.append("\"");
			if (data.length == 7 && !data[6].isEmpty()) {
				sb.append(",");
				sb.append("\"ext_tags\":");
				sb.append(data[6]);
			}
			sb.append("},\"category\":");
			sb.append(data[5]);
			sb.append("}}");
			break;
		}

		case 523:
		{
			// Same as request 473 without ext_tags; here category is quoted.
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.flushToBufferAndStart(CommonHelpers.flushToBufferAndStart(CommonHelpers.flushToBufferAndStart(CommonHelpers.appendBufferThenBuilder(sb, "{\"ms_request\":", "{\"award\":{\"for\":\""), data[0], "\",", sb, "\"recognition_id\": "), data[1], ",", sb, "\"conversation_id\":\""), data[2], "\",", sb, "\"colleagues\":\""), data[3], "\",", sb);
			if (data[6] != null && !data[6].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.newBuilderFromString("\"tags\":\""), data[6], "\",", sb);
			}
			if (data[7] != null && !data[7].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.newBuilderFromString("\"notify_followers\":\""), data[7], "\",", sb);
			}
			sb.append(CommonHelpers.newBuilderFromString("\"message\":\"").append(Utility.encodeTags(data[4])).append("\"},").toString());
			sb.append("\"category\":\"" + data[5]);
			sb.append("\"}}");
			break;
		}

		case 524:
		{
			// Award wrapped in form_json. The award object also carries reward_points from
			// data[8], so nine elements are needed. category (data[5]) then sits inside form_json,
			// and the final three braces close form_json, ms_request and the outer object.
			CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.flushToBufferAndStart(CommonHelpers.flushToBufferAndStart(CommonHelpers.flushToBufferAndStart(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":", "{\"form_json\":", "{\"award\":{\"for\":\""), data[0], "\",", sb, "\"recognition_id\": "), data[1], ",", sb, "\"conversation_id\":\""), data[2], "\",", sb, "\"colleagues\":\""), data[3], "\",", sb);
			if (data[6] != null && !data[6].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.newBuilderFromString("\"tags\":\""), data[6], "\",", sb);
			}
			if (data[7] != null && !data[7].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.newBuilderFromString("\"notify_followers\":\""), data[7], "\",", sb);
			}
			sb.append(CommonHelpers.newBuilderFromString("\"message\":\"").append(Utility.encodeTags(data[4])).append("\",").toString());
			String category = CommonHelpers.flushToBufferAndStart(new StringBuilder().append("\"reward_points\":\""), data[8], "\"},", sb, "\"category\":\"").append(data[5]).toString();
			sb.append(category);
			sb.append("\"}}}");
			break;
		}

		case 526:
		case 527:
		{
			// message from data[0] passes through escapeJsonText and sits directly in ms_request.
			StringBuilder builder = CommonHelpers.newBuilderFromString("{\"ms_request\":{\"message\":\"");
			sb.append(CommonHelpers.appendTwoAndString(builder, escapeJsonText(data[0]), "\"}}"));
			break;
		}

		case 535:
		{
			// Ack request. userid comes from data[0], ackbasedrequest is always false, and an xml
			// string is written inline with its attribute quotes escaped. Only conversation_id is
			// filled, from data[1], and type is F.
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{", "\"userid\":", "\""), data[0], "\",", sb, "\"ackbasedrequest\":");
			sb.append("\"false\",");
			sb.append("\"xml\":");
			sb.append("\"<ackMessage toUserId=\\\"0\\\" id=\\\"\\\"");
			sb.append(" conversation_id=");
			CommonHelpers.appendToBuilderAndBuffer(new StringBuilder().append("\\\""), data[1], "\\\"", sb);
			sb.append(" message_id=\\\"\\\" type=\\\"F\\\" uniqueId=\\\"\\\"><mstag jid=\\\"\\\"/></ackMessage>\"");
			sb.append("}}");
			break;
		}

		case 536:
		{
			sb.append("{\"ms_request\":{");
			sb.append("\"campaign\":{");
			sb.append("\"title\":");
			// Campaign: title, description and conversation_id are quoted from data[0] to data[2].
			// attachments is raw data[3], or an empty JSON string when data[3] is empty.
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(new StringBuilder().append("\""), data[0], "\",", sb, "\"description\":").append("\""), data[1], "\",", sb, "\"conversation_id\":").append("\""), data[2], "\",", sb, "\"attachments\":");
			sb.append(data[3].isEmpty() ? "\"\"" : data[3]);
			sb.append("}}}");
			break;
		}

		case 537:
		{
			// Wiki: title and description are escaped with escapeJsonString. status is optional
			// and carries its own trailing comma. attachments falls back to [] when empty.
			// icon_properties needs exactly seven elements and a non-empty data[6].
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"wiki\":{", "\"title\":", "\""), escapeJsonString(data[0]), "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"description\":", "\""), escapeJsonString(data[1]), "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"conversation_id\":", "\""), data[2], "\"", sb, ",");
			if (data.length > 4 && !data[4].isEmpty()) {
				CommonHelpers.appendToBuilderAndBuffer(CommonHelpers.appendBufferThenBuilder(sb, "\"status\":", "\""), data[4], "\",", sb);
			}
			sb.append("\"attachments\":");
			sb.append(data[3].isEmpty() ? "[]" : data[3]);
			if (data.length == 7 && !data[6].isEmpty()) {
				StringBuilder builder = CommonHelpers.newBuilderFromString(",\"icon_properties\": {\"class\":\"");
				builder.append(data[5]);
				builder.append("\",\"background-color\":\"");
				builder.append(data[6]);
				builder.append("\"}");
				sb.append(builder.toString());
			}
			sb.append("}}}");
			break;
		}

		case 538:
		case 542:
		case 543:
		{
			// Note title from data[0], quoted without escaping.
			StringBuilder builder = CommonHelpers.newBuilderFromString("{\"ms_request\":{\"note\":{\"title\":\"");
			builder.append(data[0]);
			builder.append("\"}}}");
			sb.append(builder.toString());
			break;
		}

		case 547:
		{
			// Single quoted flag from data[0].
			sb.append("{\"ms_request\":{\"note\":{\"flag\":\"");
			sb.append(data[0]);
			sb.append("\"}}}");
			break;
		}

		case 548:
		{
			// message passes through encodeTags, user_ids come from data[1] split on commas and
			// trimmed, and role and subject are quoted from data[2] and data[3].
			sb.append("{\"ms_request\":{\"note\":{\"message\":\"");
			sb.append(Utility.encodeTags(data[0]));
			sb.append("\", \"user_ids\": ");
			sb.append(getRequiredArrayStringValues(data[1], ","));
			sb.append(", \"role\": \"");
			sb.append(data[2]);
			sb.append("\", \"subject\": \"");
			sb.append(data[3]);
			sb.append("\"}}}");
			break;
		}

		case 560:
		{
			// user_id and role_id, quoted from data[0] and data[1].
			sb.append("{\"ms_request\":{\"note\":{\"user_id\": \"");
			sb.append(data[0]);
			sb.append("\", \"role_id\": \"");
			sb.append(data[1]);
			sb.append("\"}}}");
			break;
		}

		case 561:
		{
			// Single quoted shareable_type from data[0].
			sb.append("{\"ms_request\":{\"note\":{ \"shareable_type\": \"");
			sb.append(data[0]);
			sb.append("\"}}}");
			break;
		}

		case 572:
		{
			// feed_id, message through encodeTags, gif_url and attachment_id, taken in order from
			// data[0] to data[3].
			StringBuilder builder = CommonHelpers.newBuilderFromString("{ \"ms_request\": {\"feed_id\": \"");
			builder.append(data[0]);
			builder.append("\", \"message\": \"");
			builder.append(Utility.encodeTags(data[1]));
			builder.append("\", \"gif_url\": \"");
			builder.append(data[2]);
			builder.append("\", \"attachment_id\":\"");
			sb.append(CommonHelpers.appendTwoAndString(builder, data[3], "\"}}"));
			break;
		}

		case 573:
		{
			// Only feed_id from data[0].
			StringBuilder builder = CommonHelpers.newBuilderFromString("{ \"ms_request\": {\"feed_id\": \"");
			sb.append(CommonHelpers.appendTwoAndString(builder, data[0], "\"}}"));
			break;
		}

		case 581:
		{
			// Status payload with out-of-order indices. clear_after (data[3]), do_not_disturb
			// (data[2]) and auto_respond (data[4]) are bare JSON values; status_message (data[1])
			// and emoji (data[0]) are quoted; is_default is always true. The newline is JSON
			// whitespace.
			StringBuilder builder = CommonHelpers.newBuilderFromString("{ \"ms_request\":{\n\"clear_after\": ");
			builder.append(data[3]);
			builder.append(",\"status_message\": \"");
			builder.append(data[1]);
			builder.append("\",\"do_not_disturb\": ");
			builder.append(data[2]);
			builder.append(",\"auto_respond\": ");
			builder.append(data[4]);
			builder.append(",\"is_default\": true,  \"emoji\":\"");
			sb.append(CommonHelpers.appendTwoAndString(builder, data[0], "\"}}"));
			break;
		}

		case 584:
		{
			// Both feed settings lists are split on commas and trimmed into quoted arrays.
			StringBuilder builder = CommonHelpers.newBuilderFromString(" {\"ms_request\": {\"feed\": {\"primary_feed_settings\": ");
			builder.append(getRequiredArrayStringValues(data[0], ","));
			builder.append(", \"secondary_feed_settings\":");
			builder.append(getRequiredArrayStringValues(data[1], ","));
			builder.append(" }}}");
			sb.append(builder.toString());
			break;
		}

		case 585:
		{
			// Four tab labels, quoted from data[0] to data[3]; the extra spaces are JSON
			// whitespace.
			StringBuilder builder = CommonHelpers.newBuilderFromString("{  \"ms_request\": {\"feed\":   {    \"tab_type\": \"");
			builder.append(data[0]);
			builder.append("\",    \"my_feeds_label\": \"");
			builder.append(data[1]);
			builder.append("\",    \"primary_news_feed_label\": \"");
			builder.append(data[2]);
			builder.append("\",    \"secondary_news_feed_label\": \"");
			builder.append(data[3]);
			builder.append("\"    }  }}");
			sb.append(builder.toString());
			break;
		}

		case 586:
		{
			// Single quoted comments_order from data[0].
			StringBuilder builder = CommonHelpers.newBuilderFromString("{  \"ms_request\": {\"feed\":   {    \"comments_order\": \"");
			builder.append(data[0]);
			builder.append("\"    }  }}");
			sb.append(builder.toString());
			break;
		}

		case 587:
		{
			// Single quoted unread_feed_appearence from data[0].
			StringBuilder builder = CommonHelpers.newBuilderFromString("{  \"ms_request\": {\"feed\":   {    \"unread_feed_appearence\": \"");
			builder.append(data[0]);
			builder.append("\"    }  }}");
			sb.append(builder.toString());
			break;
		}

		case 588:
		{
			// Nine quoted values: the seven tab flags data[0] to data[6] go inside
			// feed_tab_config, and feeds_tab_order and enable_news_feed_filter sit beside it.
			// Unlike request 439, the filter flag here is a quoted string.
			StringBuilder builder = CommonHelpers.newBuilderFromString("{\"ms_request\":{\"feed\":{\"feed_tab_config\":{\"my_feeds\":\"");
			builder.append(data[0]);
			builder.append("\",\"primary\":\"");
			builder.append(data[1]);
			builder.append("\",\"secondary\":\"");
			builder.append(data[2]);
			builder.append("\",\"unread\":\"");
			builder.append(data[3]);
			builder.append("\",\"mentions\":\"");
			builder.append(data[4]);
			builder.append("\",\"pinned\":\"");
			builder.append(data[5]);
			builder.append("\",\"activities\":\"");
			builder.append(data[6]);
			builder.append("\"},\"feeds_tab_order\":\"");
			builder.append(data[7]);
			builder.append("\",\"enable_news_feed_filter\":\"");
			builder.append(data[8]);
			builder.append("\"}}\n}");
			sb.append(builder.toString());
			break;
		}

		case 602:
		{
			// Only course_id from data[0].
			sb.append("{\"ms_request\":{\"course_id\":\"");
			sb.append(data[0]);
			sb.append("\"}}");
			break;
		}

		case 604:
		{
			// message_comment from data[0] passes through encodeTags.
			sb.append("{\"ms_request\": {\"message_comment\": \"");
			sb.append(Utility.encodeTags(data[0]));
			sb.append("\"}}");
			break;
		}

		case 605:
		{
			// question_id is quoted, and message_comment passes through encodeTags.
			sb.append("{\"ms_request\": {\"question_id\": \"");
			sb.append(data[0]);
			sb.append("\",\"message_comment\": \"");
			sb.append(Utility.encodeTags(data[1]));
			sb.append("\"}}");
			break;
		}

		case 606:
		{
			// comment is escaped with escapeJsonString, while selected_rating and anonymous_review
			// are quoted as given.
			sb.append("{\"ms_request\": {\"selected_rating\": \"");
			sb.append(data[0]);
			sb.append("\",\"comment\": \"");
			sb.append(escapeJsonString(data[1]));
			sb.append("\",\"anonymous_review\": \"");
			sb.append(data[2]);
			sb.append("\"}}");
			break;
		}

		case 626:
		case 627:
		{
			// review_id and vote, quoted from data[0] and data[1].
			sb.append("{\"ms_request\":{\"review_id\":\"");
			sb.append(data[0]);
			sb.append("\",\"vote\": \"");
			sb.append(data[1]);
			sb.append("\"}}");
			break;
		}

		case 630:
		case 640:
		{
			// reason_type is quoted, and comment passes through encodeTags.
			sb.append("{\"ms_request\":{\"reason_type\":\"");
			sb.append(data[0]);
			sb.append("\",\"comment\":\"");
			sb.append(Utility.encodeTags(data[1]));
			sb.append("\"}}");
			break;
		}

		case 633:
		case 643:
		{
			// message_comment from data[0] passes through encodeTags.
			sb.append("{\"ms_request\":");
			sb.append("{\"message_comment\": \"");
			sb.append(Utility.encodeTags(data[0]));
			sb.append("\"}}");
			break;
		}

		case 635:
		case 636:
		{
			// course_answer_id and vote, quoted from data[0] and data[1].
			sb.append("{\"ms_request\":{\"course_answer_id\":\"");
			sb.append(data[0]);
			sb.append("\",\"vote\":\"");
			sb.append(data[1]);
			sb.append("\"}}");
			break;
		}

		case 657:
		{
			// User fields in index order: api_key, os_version, os_name, current_version, client_id
			// and device_id, all quoted without escaping.
			sb.append("{\"ms_request\":{\"user\":{\"api_key\":\"");
			sb.append(data[0]);
			sb.append("\",\"os_version\":\"");
			sb.append(data[1]);
			sb.append("\",\"os_name\":\"");
			sb.append(data[2]);
			sb.append("\",\"current_version\":\"");
			sb.append(data[3]);
			sb.append("\",\"client_id\":\"");
			sb.append(data[4]);
			sb.append("\",\"device_id\":\"");
			sb.append(data[5]);
			sb.append("\"}}}");
			break;
		}

		case 665:
		{
			// The closing quote at the end finishes whichever string came last: period when only
			// two elements are passed, custom_end_date when more. With exactly three elements,
			// data[3] does not exist and the call throws.
			sb.append("{\"ms_request\":{\"template_id\":\"");
			sb.append(data[0]);
			sb.append("\",\"period\":\"");
			sb.append(Utility.encodeTags(data[1]));
			if (data.length > 2) {
				sb.append("\",\"custom_start_date\":\"");
				sb.append(data[2]);
				sb.append("\",\"custom_end_date\":\"");
				sb.append(data[3]);
			}
			sb.append("\"}}");
			break;
		}

		case 667:
		{
			// Comment with a quoted id and type and a message escaped with escapeJsonString.
			sb.append("{\"ms_request\":{\"comment\":{\"id\":\"");
			sb.append(data[0]);
			sb.append("\",\"type\":\"");
			sb.append(data[1]);
			sb.append("\",\"message\":\"");
			sb.append(escapeJsonString(data[2]));
			sb.append("\"}}}");
			break;
		}

		case 676:
		{
			// Only vault_2fa_type from data[0].
			StringBuilder builder = CommonHelpers.newBuilderFromString("{\"ms_request\":{\"vault_2fa_type\":\"");
			sb.append(CommonHelpers.appendTwoAndString(builder, data[0], "\"}}"));
			break;
		}

		case 677:
		{
			// validationCode from data[0] and vault_2fa_type from data[1], both quoted.
			StringBuilder builder = CommonHelpers.newBuilderFromString("{\"ms_request\":{\"validationCode\":\"");
			builder.append(data[0]);
			builder.append("\",\"vault_2fa_type\":\"");
			sb.append(CommonHelpers.appendTwoAndString(builder, data[1], "\"}}"));
			break;
		}

		case 678:
		{
			// user_action and feed_id are quoted; user_comment from data[2] is escaped with
			// escapeJsonString.
			StringBuilder builder = CommonHelpers.newBuilderFromString("{\"ms_request\":{\"user_action\": \"");
			builder.append(data[0]);
			builder.append("\",\"feed_id\": \"");
			builder.append(data[1]);
			builder.append("\",\"user_comment\": \"");
			sb.append(CommonHelpers.appendTwoAndString(builder, escapeJsonString(data[2]), "\"}}"));
			break;
		}

		case 680:
		{
			// Post settings update: fourteen quoted values, data[0] to data[13], from
			// comments_enabled to featured_image, all required and none escaped.
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendThreeBuilderStrings(sb, "{\"ms_request\":{\"post\":{", "\"comments_enabled\":", "\""), data[0], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"must_read\":", "\""), data[1], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"must_read_ack_option\":", "\""), data[2], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"is_announcement\":", "\""), data[3], "\"", sb, ",");
			CommonHelpers.appendToBuilderAndBufferSuffix(CommonHelpers.appendBufferThenBuilder(sb, "\"expire_option\":", "\""), data[4], "\"", sb, ",");
			StringBuilder builder = CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.flushToBufferAndAppend(CommonHelpers.appendBufferThenBuilder(sb, "\"expire_on\":", "\""), data[5], "\"", sb, ",\"voice_enabled\":").append("\""), data[6], "\"", sb, ",\"status\":").append("\""), data[7], "\"", sb, ",\"schedule_date\":").append("\""), data[8], "\"", sb, ",\"schedule_time\":").append("\""), data[9], "\"", sb, ",\"archive_option\":").append("\""), data[10], "\"", sb, ",\"archived_on\":").append("\""), data[11], "\"", sb, ",\"category_ids\":").append("\""), data[12], "\"", sb, ",\"featured_image\":");
			builder.append("\"");
			builder.append(data[13]);
			builder.append("\"");
			sb.append(builder.toString());
			sb.append("}}}");
			break;
		}

		case 689:
		{
			// source is always conversation; only source_id comes from data[0].
			sb.append("{\"ms_request\":{\"source\":\"conversation\", \"source_id\":\"");
			sb.append(data[0]);
			sb.append("\"}}");
			break;
		}

		default:
			break;
		}

		return sb.toString();
	}

}
