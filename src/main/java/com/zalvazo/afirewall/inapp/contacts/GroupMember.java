/*
 * Holds one contacts group's id, title and account, as filled by getGroups.
 */
package com.zalvazo.afirewall.inapp.contacts;

public class GroupMember {
	int groupId;
	String groupTitle;
	String accountName;
	String accountType;
}
