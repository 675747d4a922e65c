/*
 * Empty type with no fields or methods, so instances carry no data.
 */
package com.dravero.spotify.models;

public class Result {

}
