package com.ixberel.wps.gateway;

/**
 * A gateway's connection, kept in the registry under its gateway type.
 */
public interface GatewayConnection extends Runnable {
    public Short getGatewayType();

    public GatewaySender getSender();

    public void setRouter(GatewayRouter router);

    /**
     * Once this is true, RelayThread unlinks the type from its rooms and the registry forgets the
     * connection.
     */
    public boolean isClosed();
}
