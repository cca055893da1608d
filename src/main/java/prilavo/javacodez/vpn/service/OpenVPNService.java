/*
 * Keeps the VPN's on/off state and current server and reports every change to registered
 * listeners. A client binds with the binder action to get VpnBinder and registers a Listener.
 * sendCommand, called directly or through a start intent that onStartCommand converts, sets
 * server, connected and stats together, reposts the notification and calls each listener. Servers
 * are read on demand from a Base64 JSON setting.
 */
package prilavo.javacodez.vpn.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.PreferenceHelper;
import unnamed.SettingsCodec;
import unnamed.Strings;
import unnamed.VpnStats;

public class OpenVPNService extends VpnService {

    /** The enable bit of a command. */
    public static final int FLAGS = 16;
    private static final String TAG = "OpenVPNService";

    /**
     * register skips duplicates, and sendCommand loops over a copy, so a callback may change this
     * list.
     */
    public final ArrayList<Listener> listeners = new ArrayList<>();
    public final VpnStats stats = new VpnStats();
    /**
     * Null while disconnected; sendCommand reuses it when switched on without an explicit server.
     */
    public Server server;
    public boolean connected;

    public interface Listener {
        void onVpnStateChanged(VpnState state);
        void onVpnEvent(VpnEvent event);
        void onVpnDisconnected();
        /**
         * Receives VpnState.ordinal(), so 0 means DISCONNECTED and 1 CONNECTED; reordering the
         * enum changes these values.
         */
        PendingIntent getNotificationIntent(int state);
    }

    public enum VpnState {
        DISCONNECTED, CONNECTED
    }

    public static class VpnEvent {
        public String name, reason;
    }

    public static class Server {
        public final JSONObject json;
        public Server(JSONObject json) {
            this.json = json;
        }
    }

    public static class ServerList extends ArrayList<Server> {
    }

    public class VpnBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only intents with this action get the VpnBinder; all others fall through to
        // VpnService.onBind.
        if (Strings.decode(-160045560486417L).equals(intent.getAction()))
            return new VpnBinder();
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY keeps the system from restarting the service with a null intent, which
        // the getAction call here depends on.
        if (Strings.decode(-165332665227793L).equals(intent.getAction()))
            sendCommand(intent.getBooleanExtra(Strings.decode(-165070672222737L), false) ? FLAGS : 0, intent.getAction(), null, null, null);
        return START_NOT_STICKY;
    }

    public void register(Listener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /** The servers of the stored settings; empty when nothing readable is stored. */
    public ServerList getServers() {
        final ServerList servers = new ServerList();
        try {
            // Any failure while reading, such as undecodable Base64, text that is not JSON or a
            // missing array, is swallowed. If an entry fails mid-loop, the entries added before it
            // are still returned.
            final String encoded = PreferenceHelper.getInstance(this).preferences.getString(Strings.decode(-185686515243537L), "");
            final JSONArray array = new JSONObject(SettingsCodec.decode(encoded)).getJSONArray(Strings.decode(-160161524603409L));
            for (int i = 0; i < array.length(); i++)
                servers.add(new Server(array.getJSONObject(i)));
        } catch (Exception e) {
        }
        return servers;
    }

    /** Connects to the given, current or first server, or disconnects; builds no tunnel. */
    public void sendCommand(int flags, String reason, Server server, PendingIntent intent, Listener sender) {
        // Without the FLAGS bit the server is cleared. With it, the given server wins, then the
        // current one, then the first stored. E.g. flags 16 with a null server, nothing current
        // and stored servers a, b picks a.
        if ((flags & FLAGS) == 0)
            server = null;
        else if (server == null && this.server != null)
            server = this.server;
        else if (server == null) {
            final ServerList servers = getServers();
            server = servers.isEmpty() ? null : servers.get(0);
        }
        this.server = server;
        // connected depends only on whether a server was found, so switching on with no stored
        // servers still ends DISCONNECTED.
        connected = server != null;
        stats.connectedSince = connected ? System.currentTimeMillis() : 0;
        final VpnState state = connected ? VpnState.CONNECTED : VpnState.DISCONNECTED;
        // An explicit intent wins; otherwise the sender is asked, and with neither the
        // notification has no tap action.
        if (intent == null && sender != null)
            intent = sender.getNotificationIntent(state.ordinal());
        final NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
        // The id is fixed at 1, so each call replaces the previous notification instead of adding
        // one.
        manager.notify(1, new Notification.Builder(this, TAG).setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(state.name()).setContentText(reason).setContentIntent(intent).build());
        final VpnEvent event = new VpnEvent();
        event.name = state.name();
        event.reason = reason;
        for (final Listener listener : new ArrayList<>(listeners)) {
            listener.onVpnStateChanged(state);
            listener.onVpnEvent(event);
            // For each listener the order is state, then event, then onVpnDisconnected only when
            // off.
            if (!connected)
                listener.onVpnDisconnected();
        }
    }
}
