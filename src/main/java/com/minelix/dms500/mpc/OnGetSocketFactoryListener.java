/*
 * Supplies a SocketFactory and acts on a new socket before it connects.
 */
package com.minelix.dms500.mpc;

import java.net.Socket;

import javax.net.SocketFactory;

public interface OnGetSocketFactoryListener {
    public SocketFactory onGetSocketFactory();
    public void bindSocket(Socket socket);
}
