/*
 * Holds application fields; Type is a non-static inner class, so it needs an enclosing instance.
 */
package com.minelix.tidal.api.clients.model;

public class ClientApplication {
    public class Type {
        public String name;
    }
    public Type type;
    public String service;
    public String name;
}
