package com.ixberel.wps.gateway;

/**
 * Finds the connection of a gateway type.
 */
public interface Gateway {
    /**
     * GatewayRegistry's answer is null for a type it does not hold.
     */
    public GatewayConnection getConnection(Short gatewayType);
}
