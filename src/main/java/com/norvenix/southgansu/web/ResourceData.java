package com.norvenix.southgansu.web;

import com.common.entity.LeftEntity;
import com.common.entity.ResourceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a column's resources, and its column tree (txml): the column followed by every
 * column under it, or empty. A nextpage of "0" marks the last page.
 */
public class ResourceData {

	/**
	 * Defaults to "1" so a reply without nextpage is not taken for the last page.
	 */
	public String nextpage = "1";
	public List<ResourceEntity> resource = new ArrayList<ResourceEntity>();
	/**
	 * Starts empty, so a reply without columns leaves no tree.
	 */
	public List<LeftEntity> txml = new ArrayList<LeftEntity>();
}
