/*
 * Carries a new version's package path, version code and name, change log and force flag between
 * Android components as a Parcelable; the setters fill it, and the parcel round trip rebuilds an
 * equal copy.
 */
package com.jallero.trade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 新版本安装包信息
 */
public class ApkInfo implements Parcelable {

	private String apkPath;
	private int versionCode;
	private String versionName;
	private String changeLog;
	private boolean forceUpdate;

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getChangeLog() {
		return changeLog;
	}

	public void setChangeLog(String changeLog) {
		this.changeLog = changeLog;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match createFromParcel exactly; reordering or adding a field on one
	 * side only shifts every later read.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(apkPath);
		dest.writeInt(versionCode);
		dest.writeString(versionName);
		dest.writeString(changeLog);
		// The boolean goes as an int: true writes 1, false writes 0.
		dest.writeInt(forceUpdate ? 1 : 0);
	}

	public static final Parcelable.Creator<ApkInfo> CREATOR = new Creator<ApkInfo>() {

		public ApkInfo createFromParcel(Parcel in) {
			ApkInfo info = new ApkInfo();
			info.apkPath = in.readString();
			info.versionCode = in.readInt();
			info.versionName = in.readString();
			info.changeLog = in.readString();
			// Only 1 reads back as true; any other int, such as 0 or 2, gives false.
			info.forceUpdate = in.readInt() == 1;
			return info;
		}

		public ApkInfo[] newArray(int size) {
			return new ApkInfo[size];
		}
	};
}
