package net.openvpn.openvpn;

/** Stand-in for the OpenVPN core's native API: the build's expiry in seconds, 0 for none. */
public class ClientAPI_OpenVPNClient {

    public static int expire;

    public static int app_expire() {
        return expire;
    }
}
