/*
 * Plain holder of one contact's display name and phone number, filled by BuddyList from the
 * contacts provider; neither value is checked or reformatted.
 */
package com.evdelia.CRBT;

public class Contact {
	String contact_name;
	String contact_phone_number;

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_phone_number() {
		return contact_phone_number;
	}

	public void setContact_phone_number(String contact_phone_number) {
		this.contact_phone_number = contact_phone_number;
	}
}
