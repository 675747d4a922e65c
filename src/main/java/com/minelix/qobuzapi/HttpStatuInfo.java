package com.minelix.qobuzapi;

/**
 * A failed reply of the Qobuz API: its error body ("status", "code", "message"), or, when the
 * server could not be reached or the body did not parse, the error text in message.
 */
public class HttpStatuInfo {
    public String status;
    public int code;
    public String message;
}
