/*
 * Carries the fields shown for one award in a list: title, giver, image URL, points, creation
 * time, a link, core values, reward points and the feed it came from. The constructor routes every
 * value except the feed through the setters, so logic added to a setter also applies at
 * construction. Fields marked NonNull are only annotated, and nothing here rejects a null.
 */
package com.ms.engage.model;

import androidx.annotation.NonNull;

import com.ms.engage.Cache.Feed;

import java.util.ArrayList;

public class AwardListViewModel {
	@NonNull
	private String awardTitle;
	@NonNull
	private String awardBy;
	@NonNull
	private String awardImageURL;
	@NonNull
	private String gamificationPoints;
	@NonNull
	private String awardCreatedAt;
	@NonNull
	private String awardMlink;
	/**
	 * Public field set directly by the constructor, with no getter or setter.
	 */
	public Feed feed;

	private String rewardPoints;

	/**
	 * Stored as the caller's list, not a copy, so later changes to that list show through
	 * getCoreValues.
	 */
	private ArrayList<CoreValue> coreValues;

	public AwardListViewModel(@NonNull String awardTitle, @NonNull String awardBy, @NonNull String awardImageURL, @NonNull String gamificationPoints, @NonNull String awardCreatedAt, @NonNull String awardMlink, ArrayList<CoreValue> coreValues, @NonNull String rewardPoints, Feed feed) {
		setAwardTitle(awardTitle);
		setAwardBy(awardBy);
		setAwardImageURL(awardImageURL);
		setGamificationPoints(gamificationPoints);
		setAwardCreatedAt(awardCreatedAt);
		setAwardMlink(awardMlink);
		setCoreValues(coreValues);
		setRewardPoints(rewardPoints);
		this.feed = feed;
	}

	@NonNull
	public String getAwardBy() {
		return awardBy;
	}

	@NonNull
	public String getAwardCreatedAt() {
		return awardCreatedAt;
	}

	@NonNull
	public String getAwardImageURL() {
		return awardImageURL;
	}

	@NonNull
	public String getAwardMlink() {
		return awardMlink;
	}

	@NonNull
	public String getAwardTitle() {
		return awardTitle;
	}

	public ArrayList<CoreValue> getCoreValues() {
		return coreValues;
	}

	@NonNull
	public String getGamificationPoints() {
		return gamificationPoints;
	}

	public String getRewardPoints() {
		return rewardPoints;
	}

	public void setAwardBy(@NonNull String awardBy) {
		this.awardBy = awardBy;
	}

	public void setAwardCreatedAt(@NonNull String awardCreatedAt) {
		this.awardCreatedAt = awardCreatedAt;
	}

	public void setAwardImageURL(@NonNull String awardImageURL) {
		this.awardImageURL = awardImageURL;
	}

	public void setAwardMlink(@NonNull String awardMlink) {
		this.awardMlink = awardMlink;
	}

	public void setAwardTitle(@NonNull String awardTitle) {
		this.awardTitle = awardTitle;
	}

	public void setCoreValues(ArrayList<CoreValue> coreValues) {
		this.coreValues = coreValues;
	}

	public void setGamificationPoints(@NonNull String gamificationPoints) {
		this.gamificationPoints = gamificationPoints;
	}

	public void setRewardPoints(String rewardPoints) {
		this.rewardPoints = rewardPoints;
	}
}
