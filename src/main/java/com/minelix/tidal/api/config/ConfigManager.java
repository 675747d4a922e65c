/*
 * Declares an empty class with no members of its own.
 */
package com.minelix.tidal.api.config;

public class ConfigManager {
}
