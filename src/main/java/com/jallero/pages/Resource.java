/*
 * Wraps a property and an int type. The shortcut getters all read through the property, so each
 * throws NullPointerException when no property was set. A Resource goes into a Parcel as its type
 * followed by the serialized property.
 */
package com.jallero.pages;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Map;

/**
 * One item of a page section: a T plus a type, with shortcut getters over the T. Serializable too,
 * since a T's map may hold lists of Resources.
 */
public class Resource implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	private T property;
	private int type;

	public Resource() {
	}

	public void setProperty(T t) {
		property = t;
	}

	public T getProperty() {
		return property;
	}

	public String getText() {
		return property.getT();
	}

	public String getLink() {
		return property.getL();
	}

	public float getFloat() {
		return property.getF();
	}

	public String getImageURL() {
		return property.getURL();
	}

	public boolean getBoolean() {
		return property.getBL();
	}

	public Map<String, Object> getMap() {
		return property.getM();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads in this same order, type then property, so the two must change
		// together.
		dest.writeInt(type);
		dest.writeSerializable(property);
	}

	public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
		public Resource createFromParcel(Parcel in) {
			Resource r = new Resource();
			r.setType(in.readInt());
			// readSerializable gives back a copy, not the instance that was written.
			r.setProperty((T) in.readSerializable());
			return r;
		}

		public Resource[] newArray(int size) {
			return new Resource[size];
		}
	};
}
