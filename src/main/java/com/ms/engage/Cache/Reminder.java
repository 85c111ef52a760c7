/*
 * Holds one reminder's display data (id, color, link, source, note and time strings), all passed
 * in through a single constructor.
 */
package com.ms.engage.Cache;

import ms.imfusion.model.MModel;

public class Reminder extends MModel {
	public String reminder_id;
	public String reminder_color;
	/**
	 * These defaults are replaced by the constructor, which always assigns its rSource and
	 * reminder_actual_source arguments.
	 */
	public String reminder_source = "event";
	public String reminder_actual_source = "Feed";
	public String reminder_link;
	public String source_text;
	public String short_note;
	public String source_id;
	public String reminder_icon;
	public String reminder_date;
	public String start_time;
	public String end_time;
	public String dayOfMonth;
	public String source_feed_id;


	/**
	 * end_time receives rTime.
	 */
	public Reminder(String rID, String rColor, String rSource, String rLink, String rText, String note, String source_id, String rIcon, String sourceTime, String rTime, String rStartTime, String day, String feedId, String reminder_actual_source) {
		super(rID);
		reminder_id = rID;
		reminder_color = rColor;
		reminder_source = rSource;
		reminder_link = rLink;
		source_text = rText;
		short_note = note;
		this.source_id = source_id;
		reminder_icon = rIcon;
		// The source's time goes into reminder_date, while rStartTime becomes start_time.
		reminder_date = sourceTime;
		start_time = rStartTime;
		end_time = rTime;
		dayOfMonth = day;
		source_feed_id = feedId;
		this.reminder_actual_source = reminder_actual_source;

	}

	/**
	 * Always null; reminders carry no name.
	 */
	@Override
	public String getName() {
		return null;
	}

}
