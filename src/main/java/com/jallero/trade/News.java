/*
 * One notice with title, date text and description, made Parcelable so a list of them can be
 * handed to another screen.
 */
package com.jallero.trade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 宁卡最新通知: one notice, passed to NingCardNewsActivity in "newsList".
 */
public class News implements Parcelable {
	private String title;
	/**
	 * The date is kept as text and never parsed here.
	 */
	private String date;
	private String description;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Three strings go out in a fixed order and createFromParcel reads them in the same order,
		// so both sides must change together.
		dest.writeString(title);
		dest.writeString(date);
		dest.writeString(description);
	}

	public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
		@Override
		public News createFromParcel(Parcel source) {
			News o = new News();
			o.title = source.readString();
			o.date = source.readString();
			o.description = source.readString();
			return o;
		}

		@Override
		public News[] newArray(int size) {
			return new News[size];
		}
	};
}
