/*
 * A sub-award with a name, attachment URL, description and two point values. getPoints and
 * setPoints read and write gamificationPoints, while rewardPoints has no accessor and is reached
 * only as a public field.
 */
package com.ms.engage.model;

import ms.imfusion.model.MModel;

public class AwardSubCategoryModel extends MModel {

	public String		name;
	public String		attachment_url;
	public String		description;
	public String		gamificationPoints;
	public String       rewardPoints;

	public AwardSubCategoryModel( String id, String name ) {
		super( id );
		this.name = name;
	}

	public String getAttachment_url() {
		return attachment_url;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getPoints() {
		return gamificationPoints;
	}

	public void setAttachment_url(String attachment_url) {
		this.attachment_url = attachment_url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPoints(String gamificationPoints) {
		this.gamificationPoints = gamificationPoints;
	}


}
