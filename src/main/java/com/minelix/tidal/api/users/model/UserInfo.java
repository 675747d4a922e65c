/*
 * Holds a user's account details as Gson fills them, each field named after its key in the reply.
 */
package com.minelix.tidal.api.users.model;

/**
 * The user's account details.
 */
public class UserInfo {
    public int id;
    public String username;
    public String firstName;
    public String lastName;
    public String email;
    public String countryCode;
    public String gender;
    public String dateOfBirth;
    public boolean newsletter;
}
