package com.android.base.entity;

/**
 * The signed-in user. Its token goes with every request to the server.
 */
public class User {

	public String userId;
	public String token;

	/**
	 * Takes both values as given; neither is checked for null or empty.
	 */
	public User(String userId, String token) {
		this.userId = userId;
		this.token = token;
	}
}
