package com.minelix.qobuzapi;

/**
 * Reply of the Qobuz calls that only change something: status is "success" when they did.
 */
public class Status {
    public String status;
}
