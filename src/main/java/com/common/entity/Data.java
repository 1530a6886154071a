package com.common.entity;

/**
 * Base of a server reply. The server answers a token it does not accept with code "5000".
 */
public class Data {

	public static final String TOKEN_REFUSED = "5000";

	/**
	 * Compared as text; a reply with no code leaves null, which is not a refusal.
	 */
	public String code;
	public String msg;
}
