/*
 * Represents a hashtag that can travel between Android components as a Parcelable and can be
 * inserted into text as a mention. Only id, name, description, color, isSuper and isSystem pass
 * through the parcel. On the reading side every other field keeps its default: items, followers
 * and parentId are empty strings, and the follow and permission flags are false. merge refreshes
 * an existing instance in place, and equality and hashing depend on id alone.
 */
package com.ms.engage.model;

import app.text.CommonHelpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.ms.engage.mentions.Mentionable;

public class HashtagModel implements Parcelable, Mentionable {

    public String items = "";

    public String followers = "";

    public String parentId = "";

    public String id;
    public String name;
    public String description;
    public String color;
    public boolean isSuper;
    public boolean isSystem;
    public boolean isFollowed;
    public String categoryId;
    public boolean canEdit;
    public boolean canDelete;
    public boolean isDetailsAvailable;

    /**
     * Reads in exactly the order writeToParcel writes: four strings, then the two flag bytes,
     * where any nonzero byte means true. Changing one side without the other shifts every later
     * field.
     */
    protected HashtagModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        color = in.readString();
        isSuper = in.readByte() != 0;
        isSystem = in.readByte() != 0;
    }

    /**
     * Always copies the six basic fields. Only when mergeDetails is true does it also copy follow
     * state, items, followers, category and the edit and delete rights, and it then sets
     * isDetailsAvailable to true whatever obj holds. parentId is never copied. Returns this so the
     * call can be chained.
     */
    public HashtagModel merge(HashtagModel obj, boolean mergeDetails) {

        this.id = obj.id;
        this.name = obj.name;
        this.description = obj.description;
        this.color = obj.color;
        this.isSuper = obj.isSuper;
        this.isSystem = obj.isSystem;
        if (mergeDetails) {
            this.isFollowed = obj.isFollowed;
            this.items = obj.items;
            this.followers = obj.followers;
            this.categoryId = obj.categoryId;
            this.canEdit = obj.canEdit;
            this.canDelete = obj.canDelete;
            this.isDetailsAvailable = true;
        }

        return this;
    }

    public HashtagModel(String id, String name, String color, String description, boolean isSuper, boolean isSystem, String items, String followers) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.description = description;
        this.isSuper = isSuper;
        this.isSystem = isSystem;
        this.items = items;
        this.followers = followers;
    }

    /**
     * Leaves items, followers and parentId at their empty-string defaults.
     */
    public HashtagModel(String id, String name, String color, String description, boolean isSuper, boolean isSystem, boolean isFollowed) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.description = description;
        this.isSuper = isSuper;
        this.isSystem = isSystem;
        this.isFollowed = isFollowed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(color);
        dest.writeByte((byte) (isSuper ? 1 : 0));
        dest.writeByte((byte) (isSystem ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HashtagModel> CREATOR = new Creator() {
        @Override
        public HashtagModel createFromParcel(Parcel in) {
            return new HashtagModel(in);
        }

        @Override
        public HashtagModel[] newArray(int size) {
            return new HashtagModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Mentionable.MentionDeleteStyle getDeleteStyle() {
        return Mentionable.MentionDeleteStyle.FULL_DELETE;
    }

    /**
     * Ignores mode and gives the name prefixed with "#", so a tag named news shows as #news in
     * every display mode.
     */
    @Override
    public String getTextForDisplayMode(Mentionable.MentionDisplayMode mode) {
        return CommonHelpers.newBuilderFromString("#").append(name).toString();
    }

    @Override
    public String getPrimaryText() {
        return CommonHelpers.newBuilderFromString("#").append(name).toString();
    }

    /**
     * Two tags are equal when their ids match, even if their names or colors differ, and two tags
     * with null ids are also equal. hashCode returns the id's hash, or 0 for a null id, to stay
     * consistent with this.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HashtagModel)) {
            return false;
        }
        String otherId = ((HashtagModel) obj).id;
        return id != null ? id.equals(otherId) : otherId == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
