package unnamed;

/**
 * sendCommand in OpenVPNService rewrites it on every state change.
 */
public class VpnStats {

    /** When the connection came up, in ms; 0 while disconnected. */
    public long connectedSince;
}
