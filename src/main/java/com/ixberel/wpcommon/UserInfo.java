/*
 * Identifies a user by username, creation time and IP, along with the user's ports and flags, and
 * converts to and from a colon-separated string. getKey defines identity for equals. getInfoString
 * writes type:username:time:ip:asPort:rtpPort:tcpPort, which is exactly the layout the String
 * constructor parses, so a user converts to a string and back without change.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.StringTokenizer;

public class UserInfo implements Serializable {
    static final long serialVersionUID = 354391660549504879L;

	public int type;

	public String username = "dummy";

	public long time;

	public String ip;

	public int asPort;

	public int rtpPort;

	public int tcpPort;

	private long lastPollingTime = 0;

	public short tmpID = 0;

	public boolean appSharingEnabled = true;

	public boolean audioEnabled = true;

	public UserInfo() {
		this.time = System.currentTimeMillis();
		this.type = 1;
	}

	public UserInfo(String info) {
		StringTokenizer st = new StringTokenizer(info, ":");

		try {
			type = Integer.parseInt(st.nextToken());
			username = st.nextToken();
			time = Long.parseLong(st.nextToken());
			ip = st.nextToken();
			asPort = Integer.parseInt(st.nextToken());
			rtpPort = Integer.parseInt(st.nextToken());
			tcpPort = Integer.parseInt(st.nextToken());
		} catch (Exception e) {

		}
	}

	public void copyFrom(UserInfo info) {
		try {
			// getFields returns only public fields, so the private lastPollingTime is not copied.
			// Any field that cannot be set on this object is skipped.
			Field fields[] = info.getClass().getFields();
			for (int i = 0; i < fields.length; i++) {

				Object value = fields[i].get(info);

				try {
					fields[i].set(this, value);
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * This overloads equals(Object) rather than overriding it, so it is used only where the
	 * argument's static type is UserInfo.
	 */
	public boolean equals(UserInfo c) {
		if (c == null)
			return false;

		return getKey().equals(c.getKey());
	}

	public String toString() {
		return getInfoString();
	}

	public String getInfoString() {
		return "" + type + ':' + getKey() + ':' + asPort + ':' + rtpPort + ':'
		    + tcpPort;
	}

	public String getKey() {
		return username + ':' + time + ':' + ip;
	}

	public void setTmpID(short id) {
		tmpID = id;
	}

	public short getTmpID() {
		return tmpID;
	}

	/**
	 * 获取用户IP
	 * @return 返回用户IP
	 */
	public String getIP() {
		return ip;
	}

	/**
	 * 设置用户IP
	 * @param ip
	 *            用户IP
	 */
	public void setIP(String ip) {
		this.ip = ip;
	}

	/**
	 * 设置应用共享端口
	 * @param asPort
	 *            端口
	 */
	public void setAsPort(int asPort) {
		this.asPort = asPort;
	}

	/**
	 * 获取应用共享端口
	 * 
	 * @return 返回应用共享端口
	 */
	public int getAsPort() {
		return asPort;
	}

	/**
	 * 设置实时传输端口
	 * @param rtpPort
	 *            实时传输端口
	 */
	public void setRtpPort(int rtpPort) {
		this.rtpPort = rtpPort;
	}

	/**
	 * 获取实时传输端口
	 * @return 返回实时传输端口
	 */
	public int getRtpPort() {
		return rtpPort;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	/**
	 * 设置TCP传输端口
	 * @param tcpPort
	 *            TCP传输端口
	 */
	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	/**
	 * 设置时间
	 * @param time
	 *            时间
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * 设置用户类型
	 * @param type
	 *            用户类型
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setLastPollingTime(long t) {
		lastPollingTime = t;
	}

	public long getLastPollingTime() {
		return lastPollingTime;
	}

}
