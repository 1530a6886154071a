package com.common.entity;

/**
 * A column in the drawer tree, linked to its parent by pid.
 */
public class LeftEntity {

	public String id;
	/**
	 * Holds the parent's id, compared as text.
	 */
	public String pid;
	public String name;
	public int level;
	public boolean isOpen;
}
