package com.minelix.tidal.api.net.model;

/**
 * A reply with a failure status: the HTTP status and what the error body says.
 */
public class HttpStatuInfo {
    public int status;
    public int subStatus;
    public String userMessage;
}
