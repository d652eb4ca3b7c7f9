/**
 * Stand-in for NSdk (com.yongyong.nsdk), the aggregating sign-in and payment SDK that hosts the
 * channel plug-in; not the real library. The player's role, sent with submitGameInfo.
 */
package com.yongyong.nsdk.bean;

public class NSRoleInfo {
	public String roleId;
	public String uid;
	public String roleName;
	public String roleLevel;
	public String zoneId;
	public String zoneName;
	public String roleCtime;
	public String roleLevelMtime;
	public String dataType;
}
