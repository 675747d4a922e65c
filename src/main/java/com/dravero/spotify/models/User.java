package com.dravero.spotify.models;

import java.util.List;

/**
 * Adds profile details to UserSimple. Reference fields default to null, so any field not filled in
 * stays null.
 */
public class User extends UserSimple {

    /**
     * The country of the user.
     */
    public String country;

    /**
     * The name displayed on the user’s profile.
     */
    public String display_name;

    /**
     * The user’s email address.
     */
    public String email;

    /**
     * Information about the followers of the user.
     */
    public Followers followers;

    /**
     * The user’s profile image.
     */
    public List<Image> images;

    /**
     * The user’s subscription level.
     */
    public String product;

}
