/*
 * The data of one page of column resources. The getters return the public fields, and the defaults
 * (nextpage "1", an empty list) hold until values are set.
 */
package com.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a column's resources. A nextpage of "0" marks the last page.
 */
public class CityNewsBean {

	public String nextpage = "1";
	public List<ResourceEntity> resource = new ArrayList<ResourceEntity>();

	public static class ResourceEntity {

		public String coursewareId;
		public String title;
		public String created;
		public String info;
		public String imageUrl;

		public String getCoursewareId() {
			return coursewareId;
		}

		public String getTitle() {
			return title;
		}

		public String getCreated() {
			return created;
		}

		public String getInfo() {
			return info;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}
}
