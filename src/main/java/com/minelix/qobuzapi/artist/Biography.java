/*
 * An artist biography split into a short summary and full content.
 */
package com.minelix.qobuzapi.artist;

public class Biography {
	public String summary;
	public String content;
}
