package com.norvenix.southgansu.web;

import com.common.entity.LeftEntity;
import com.common.entity.ResourceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a column's resources, and its column tree (txml): empty when the column has no
 * sub-columns, else the column followed by every column under it. A nextpage of "0" marks the
 * last page.
 */
public class ResourceData {

	public String nextpage = "1";
	public List<ResourceEntity> resource = new ArrayList<ResourceEntity>();
	public List<LeftEntity> txml = new ArrayList<LeftEntity>();
}
