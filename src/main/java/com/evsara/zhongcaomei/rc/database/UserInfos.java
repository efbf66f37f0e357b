/*
 * Plain entity read and written by UserInfosDao; the fields map in order to the table's columns
 * _id, USERID, USERNAME, PORTRAIT and STATUS.
 */
package com.evsara.zhongcaomei.rc.database;

/**
 * A chat user as kept in the local table: id, name, portrait URL and status.
 */
public class UserInfos {

	/**
	 * Null until the row is inserted; UserInfosDao.updateKeyAfterInsert then stores the new row id
	 * here.
	 */
	private Long id;
	private String userid;
	private String username;
	private String portrait;
	private String status;

	public UserInfos() {
	}

	/**
	 * Argument order matches the column order, as readEntity passes the cursor values.
	 */
	public UserInfos(Long id, String userid, String username, String portrait, String status) {
		this.id = id;
		this.userid = userid;
		this.username = username;
		this.portrait = portrait;
		this.status = status;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
