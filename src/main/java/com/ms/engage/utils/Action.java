/*
 * Two string constants naming a single-pick and a multiple-pick action.
 */
package com.ms.engage.utils;

public class Action {
	
	public static final String ACTION_PICK          = "mangoapps.ACTION_PICK";
    public static final String ACTION_MULTIPLE_PICK = "mangoapps.ACTION_MULTIPLE_PICK";
    
}
