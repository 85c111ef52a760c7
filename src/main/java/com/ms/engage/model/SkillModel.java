package com.ms.engage.model;

import android.os.Parcel;
import android.os.Parcelable;

import ms.imfusion.model.MModel;

/**
 * A skill of a user profile (id and name), listed in Cache.skillsList and passed between the
 * profile editor screens in a Bundle.
 */
public class SkillModel extends MModel implements Parcelable {

    public String name;

    public SkillModel(String id, String name) {
        super(id);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    protected SkillModel(Parcel in) {
        this(in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SkillModel> CREATOR = new Creator<SkillModel>() {
        @Override
        public SkillModel createFromParcel(Parcel in) {
            return new SkillModel(in);
        }

        @Override
        public SkillModel[] newArray(int size) {
            return new SkillModel[size];
        }
    };
}
