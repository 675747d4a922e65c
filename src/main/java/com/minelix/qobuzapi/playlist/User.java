/*
 * A user reduced to a numeric id and a login string.
 */
package com.minelix.qobuzapi.playlist;

public class User {
	public int id;
	public String login;
}
