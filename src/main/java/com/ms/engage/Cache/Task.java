/*
 * Holds one task keyed by the id passed to MModel, with public fields that callers set directly;
 * equality uses that id, and the title serves as its display text.
 */
package com.ms.engage.Cache;

import ms.imfusion.model.MModel;

public class Task extends MModel{
	
	/**
	 * Status codes, stored in status as one-letter strings.
	 */
	public final static String PENDING ="P";
	public final static String COMPLETED ="C";
	public final static String NOT_ACCEPTED ="Q";
	
	/**
	 * Due-date buckets; UNSPECIFIED is -1, outside the 0 to 5 range of the others.
	 */
	public final static int OVERDUE =0;
	public final static int TODAY =1;
	public final static int TOMORROW =2;
	public final static int THIS_WEEK =3;
	public final static int SOMETIME_SOON =4;
	public final static int ON_DATE =5;
	public final static int UNSPECIFIED =-1;
	
	public boolean isPrivate;
	public boolean isProject;
	public int priority;
	public String status;
	public String assigneeId;
	public String notes;
	public String date;
	public String title;
	public String assignerId;
	/**
	 * The constructor does not set the assigner and assignee names, so they stay null until
	 * assigned.
	 */
	public String assignerName;
	public String assigneeName;
	public Task(String id,boolean isPrivate,boolean isProject,int priority ,String status,String assigneeId,String notes,String date,String title,String assignerId )
	{
		super(id);
		this.isPrivate=isPrivate;
		this.isProject=isProject;
		this.priority=priority;
		this.status=status;
		this.assigneeId=assigneeId;
		this.notes=notes;
		this.date=date;
		this.title=title;
		this.assignerId=assignerId;
	}
	// Tasks are equal when their ids match, ignoring case
	public boolean equals(Object obj) 
	{
		String id1 = ((Task) obj).id;
		if(id.equalsIgnoreCase(id1))
			return true;
		else 
			return false;
	}
	/**
	 * Both this method and toString return title.
	 */
	public String getName() {
		return title;
	}
	@Override 
	public String toString() {
		return title;
	}

}
