/*
 * Empty base type for results passed to IMpdDataCallback.
 */
package com.minelix.dms500.mpc;

public class MpdResponse {
}
