/*
 * A core value with a numeric id, name, color and count that can be passed through a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order: id, name, color, count.
 */
package com.ms.engage.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CoreValue implements Parcelable {

	public static final Parcelable.Creator<CoreValue> CREATOR = new Parcelable.Creator<CoreValue>() {
		public CoreValue createFromParcel(Parcel in) {
			return new CoreValue(in);
		}

		public CoreValue[] newArray(int size) {
			return new CoreValue[size];
		}
	};
	public int id;
	public String name;
	public String color;
	public String count;

	/**
	 * The third argument is stored as color.
	 */
	public CoreValue(int id, String name, String value, String count) {
		this.id = id;
		this.name = name;
		this.color = value;
		this.count = count;
	}

	protected CoreValue(Parcel in) {
		id = in.readInt();
		name = in.readString();
		color = in.readString();
		count = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		// Only the id is compared, so two values with the same id but different names count as
		// equal.
		return (obj instanceof CoreValue) && (((CoreValue) obj).id == id);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(color);
		dest.writeString(count);
	}
}
