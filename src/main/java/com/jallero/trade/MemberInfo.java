/*
 * Holds one member's card number, name, ID card number, contact details, job, hobby, address,
 * points and rank, all as strings. Setters fill it, writeToParcel and CREATOR carry it between
 * screens, and its getters shape the JSON it becomes.
 */
package com.jallero.trade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 宁卡会员信息: passed between the NingCard screens as "personInfo"; JsonUtil.BeanToJSON of it is the
 * "param" of the member submit and register requests.
 */
public class MemberInfo implements Parcelable {
	private String memberCardNo;
	private String memberName;
	private String memberIdCardNo;
	private String income;
	private String email;
	private String QQ;
	private String phone;
	private String job;
	private String hobby;
	private String address;
	/**
	 * Points and rank are strings here, stored and sent exactly as set, not parsed.
	 */
	private String memberIntegration;
	private String memberRank;

	public String getMemberCardNo() { return memberCardNo; }
	public void setMemberCardNo(String memberCardNo) { this.memberCardNo = memberCardNo; }
	public String getMemberName() { return memberName; }
	public void setMemberName(String memberName) { this.memberName = memberName; }
	public String getMemberIdCardNo() { return memberIdCardNo; }
	public void setMemberIdCardNo(String memberIdCardNo) { this.memberIdCardNo = memberIdCardNo; }
	public String getIncome() { return income; }
	public void setIncome(String income) { this.income = income; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getQQ() { return QQ; }
	public void setQQ(String QQ) { this.QQ = QQ; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getJob() { return job; }
	public void setJob(String job) { this.job = job; }
	public String getHobby() { return hobby; }
	public void setHobby(String hobby) { this.hobby = hobby; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getMemberIntegration() { return memberIntegration; }
	public void setMemberIntegration(String memberIntegration) { this.memberIntegration = memberIntegration; }
	public String getMemberRank() { return memberRank; }
	public void setMemberRank(String memberRank) { this.memberRank = memberRank; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(memberCardNo);
		dest.writeString(memberName);
		dest.writeString(memberIdCardNo);
		dest.writeString(income);
		dest.writeString(email);
		dest.writeString(QQ);
		dest.writeString(phone);
		dest.writeString(job);
		dest.writeString(hobby);
		dest.writeString(address);
		dest.writeString(memberIntegration);
		dest.writeString(memberRank);
	}

	public static final Parcelable.Creator<MemberInfo> CREATOR = new Parcelable.Creator<MemberInfo>() {
		@Override
		public MemberInfo createFromParcel(Parcel source) {
			// Direct field assignment skips the setters, so any rule later put into a setter would
			// not apply to a parcelled copy.
			MemberInfo o = new MemberInfo();
			o.memberCardNo = source.readString();
			o.memberName = source.readString();
			o.memberIdCardNo = source.readString();
			o.income = source.readString();
			o.email = source.readString();
			o.QQ = source.readString();
			o.phone = source.readString();
			o.job = source.readString();
			o.hobby = source.readString();
			o.address = source.readString();
			o.memberIntegration = source.readString();
			o.memberRank = source.readString();
			return o;
		}

		@Override
		public MemberInfo[] newArray(int size) {
			return new MemberInfo[size];
		}
	};
}
