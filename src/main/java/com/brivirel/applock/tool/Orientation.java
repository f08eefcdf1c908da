/*
 * Maps the two screen orientations to a numeric code and to the path segment that ThumbnailLoader
 * uses in thumbnail URIs.
 */
package com.brivirel.applock.tool;

public enum Orientation
{
	PORT(0, "port"), LAND(1, "land");

	Orientation(int code, String path) {
		this.code = code;
		this.pathName = path;
	}

	private int code;
	private String pathName;

	public String getPathName() {
		return pathName;
	}
}
