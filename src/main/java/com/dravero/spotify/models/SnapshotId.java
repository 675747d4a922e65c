/*
 * Holds a single snapshot id string as its only field.
 */
package com.dravero.spotify.models;

public class SnapshotId {
    public String snapshot_id;
}
