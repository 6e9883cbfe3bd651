package com.draletro.mobile.daisy.bookshare2;

/**
 * One member of an organization account, as read by MemberList.
 */
public final class Member {

	private final String memberId;
	private final String firstName;
	private final String lastName;

	public Member(String memberId, String firstName, String lastName) {
		this.memberId = memberId;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	/**
	 * The member id. It is the member part of a member download URL, so it travels on as the
	 * download's domain.
	 */
	public final String getDomain() {
		return memberId;
	}

	/**
	 * The name shown in the member list, for example "Jane Doe".
	 */
	@Override
	public final String toString() {
		return (firstName + " " + lastName).trim();
	}
}
