/*
 * Posted to the client's Handler once the socket connects; it forwards the event to the status
 * listener, if one is set.
 */
package com.welrelio.stonexbluetooth.client;

class ConnectNotifier implements Runnable {

    final GpsClient owner;

    ConnectNotifier(GpsClient owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.statusListener != null)
            owner.statusListener.onDeviceConnect();
    }
}
