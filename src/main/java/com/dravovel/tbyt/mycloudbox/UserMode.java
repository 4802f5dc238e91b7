/*
 * Read-only holder for the logged-in user's profile. It has only getters, so its fields are filled
 * by mapping JSON keys onto the field names, and other pages read the nickname, phone and icon
 * from it.
 */
package com.dravovel.tbyt.mycloudbox;

/**
 * 登录用户信息，登录/注册/修改资料返回的con由Gson映射，字段名即json键。
 * sex为数字：0男 1女 -1未填；identity "0"老师/学生 "1"其他。
 */
public class UserMode {
	/**
	 * The phone also serves as the fallback display name and as the id sent with play points.
	 */
	private String phone; // 手机号(账号)
	private String icon; // 头像地址
	private String name; // 姓名
	private String nickName; // 昵称
	private int sex; // 性别
	private String birthday; // 生日 yyyy-MM-dd
	private String address; // 地址
	private String identity; // 身份
	private String schoolName; // 学校
	private String schoolRoll; // 学段
	private String schoolGrade; // 年级
	private String schoolClass; // 班级

	public String getPhone() {
		return phone;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getNickName() {
		return nickName;
	}

	public int getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getAddress() {
		return address;
	}

	public String getIdentity() {
		return identity;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getSchoolRoll() {
		return schoolRoll;
	}

	public String getSchoolGrade() {
		return schoolGrade;
	}

	public String getSchoolClass() {
		return schoolClass;
	}

}
