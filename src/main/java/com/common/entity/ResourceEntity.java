/*
 * One resource as the server sends it. It is Serializable so a screen can receive it as the
 * "resource" intent extra, as the book and video screens do. The getters return the public fields.
 */
package com.common.entity;

import java.io.Serializable;

public class ResourceEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String type;
	public String coursewareId;
	public String resourceUrl;
	public String title;
	public String created;
	public String author;
	public String imgUrl;

	public String getType() {
		return type;
	}

	public String getCoursewareId() {
		return coursewareId;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getCreated() {
		return created;
	}

	public String getAuthor() {
		return author;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
