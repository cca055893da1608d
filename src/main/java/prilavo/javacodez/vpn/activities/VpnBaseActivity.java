/*
 * Base activity that binds to the VPN and injector services and exposes their state to subclasses.
 * When binding completes, vpnConnection stores the OpenVPNService in vpnService, passes this
 * activity to register and then calls the onVpnBound hook. injectorConnection likewise stores
 * injectorService and sets its listener field. Queries such as isVpnConnected, getVpnStats and
 * getVpnProfile read vpnService and return false or null while it is unbound. The class also
 * starts the service with a command intent, loads encoded settings from preferences as JSON, and
 * shows toasts and themed dialogs.
 */
package prilavo.javacodez.vpn.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;

import dev.msnet.vpn.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;

import net.openvpn.openvpn.ClientAPI_OpenVPNClient;

import org.json.JSONArray;
import org.json.JSONObject;

import prilavo.javacodez.vpn.service.InjectorService;
import prilavo.javacodez.vpn.service.OpenVPNService;

import unnamed.AppActivity;
import unnamed.PreferenceHelper;
import unnamed.SettingsCodec;
import unnamed.Strings;
import unnamed.ThemedDialog;
import unnamed.VpnStats;

/**
 * The listener callbacks further down have empty bodies, so a subclass gets only the reactions it
 * overrides.
 */
public abstract class VpnBaseActivity extends AppActivity implements InjectorService.InjectorListener, OpenVPNService.Listener {

    /**
     * Null until onServiceConnected runs, and null again after a disconnect or unbindVpnService;
     * every accessor below checks it before use.
     */
    public OpenVPNService vpnService = null;
    public InjectorService injectorService;

    public ServiceConnection vpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            final OpenVPNService.VpnBinder binder = (OpenVPNService.VpnBinder) service;
            vpnService = binder.getService();
            Log.d(Strings.decode(-223843004701201L), Strings.decode(-222528744708625L) + vpnService);
            // Registering before onVpnBound means the hook runs with this activity already passed
            // to register.
            vpnService.register(VpnBaseActivity.this);
            onVpnBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(Strings.decode(-222399895689745L), Strings.decode(-222460025231889L));
            // Clearing the field makes the accessors below return null or false until the next
            // bind completes.
            vpnService = null;
        }
    };

    public ServiceConnection injectorConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            final InjectorService.InjectorBinder binder = (InjectorService.InjectorBinder) service;
            injectorService = binder.getService();
            // The injector holds a single listener field, so each bind replaces whatever listener
            // was set before.
            injectorService.listener = VpnBaseActivity.this;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            injectorService = null;
        }
    };

    public static final int DEFAULT_FLAGS = 0;

    static {
        Strings.decode(-152533662685713L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onVpnBound() {
    }

    /**
     * Sends OpenVPNService.FLAGS when enabling and 0 when disabling; if the service is not yet
     * bound, the call is silently dropped.
     */
    public void updateVpnState(boolean enable) {
        if (vpnService != null)
            vpnService.sendCommand(enable ? OpenVPNService.FLAGS : 0, Strings.decode(-207526423943697L), null, null, VpnBaseActivity.this);
    }

    public VpnStats getVpnStats() {
        return vpnService != null ? vpnService.stats : null;
    }

    public boolean isVpnConnected() {
        return vpnService != null && vpnService.connected;
    }

    /**
     * Prefers the server the service has already selected, otherwise the first entry of the server
     * list; it returns null when unbound or when the list is empty.
     */
    public OpenVPNService.Server getVpnProfile() {
        if (vpnService != null) {
            if (vpnService.server != null)
                return vpnService.server;
            else {
                final OpenVPNService.ServerList servers = vpnService.getServers();
                if (servers.size() >= 1) {
                    return servers.get(0);
                }
            }
        }
        return null;
    }

    public OpenVPNService.ServerList getServerList() {
        if (vpnService != null)
            return vpnService.getServers();
        return null;
    }

    public void bindVpnService() {
        // BIND_AUTO_CREATE creates the service if needed; vpnService is filled by the callback
        // once binding completes, not when this call returns.
        bindService(new Intent(this, OpenVPNService.class).setAction(Strings.decode(-160045560486417L)), vpnConnection, BIND_IMPORTANT | BIND_AUTO_CREATE);
    }

    public void unbindVpnService() {
        Log.d(Strings.decode(-160067035322897L), Strings.decode(-158752775330321L));
        // The listener is removed before the reference is dropped; unbindService still runs even
        // when vpnService is already null.
        if (vpnService != null) {
            vpnService.listeners.remove(this);
            Log.d(Strings.decode(-207212891331089L), String.format(Strings.decode(-207002437933585L), vpnService.listeners.size()));
            vpnService = null;
        }
        unbindService(vpnConnection);
    }

    public void openFileDialog(final int requestCode, final int title) {
        // The chosen file comes back through onActivityResult with requestCode; title is a string
        // resource id resolved here, and browsing starts at the external storage root.
        startActivityForResult(new Intent(VpnBaseActivity.this, FileDialog.class)
                .putExtra(Strings.decode(-162845879163409L), Environment.getExternalStorageDirectory().getAbsolutePath())
                .putExtra(Strings.decode(-163752117262865L), false)
                .putExtra(Strings.decode(-163696282688017L), 1)
                .putExtra(Strings.decode(-163760707197457L), false)
                .putExtra(Strings.decode(-163657627982353L), getResources().getString(title)), requestCode);
    }

    public void startVpn(boolean enable) {
        Log.d(Strings.decode(-164954708105745L), Strings.decode(-165014837647889L));
        // Unlike updateVpnState, this goes through startService, so it does not need a bound
        // service; the enable flag travels as an intent extra.
        startService(new Intent(this, OpenVPNService.class).setAction(Strings.decode(-165332665227793L)).putExtra(Strings.decode(-165070672222737L), enable));
    }

    public static String getExpiryDate() {
        int flags = OpenVPNService.FLAGS;
        final Date date;
        // The value is treated as epoch seconds, and multiplying by 1000L widens to long first, so
        // 2,000,000,000 becomes 2,000,000,000,000 ms without int overflow; zero or negative means
        // no expiry and returns null.
        final int seconds = ClientAPI_OpenVPNClient.app_expire();
        if (seconds > 0)
            date = new Date(seconds * 1000L);
        else
            date = null;
        if (date != null)
            return DateFormat.getDateTimeInstance().format(date);
        return null;
    }

    public JSONObject getSettingsJson() {
        PreferenceHelper helper = PreferenceHelper.getInstance(this);
        final String encoded = helper.preferences.getString(Strings.decode(-185686515243537L), Strings.decode(-185776709556753L));
        try {
            // When nothing is stored, a bundled encoded default is decoded instead.
            if(!encoded.isEmpty()) {
                return new JSONObject(SettingsCodec.decode(encoded));
            } else {
                return new JSONObject(SettingsCodec.decode(Strings.decode(-223018370980369L)));
            }
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray getSettingsArray() {
        try {
            // A null settings object throws inside the try and is caught, so a missing object and
            // a missing array both return null.
            return getSettingsJson().getJSONArray(Strings.decode(-160161524603409L));
        } catch(Exception e) {
            return null;
        }
    }

    public String readStream(InputStream stream) {
        final StringBuilder sb = new StringBuilder();
        try {
            // Reads in 1024-char chunks with the platform default charset; an I/O error ends
            // reading quietly and returns the text gathered so far.
            final BufferedReader r = new BufferedReader(new InputStreamReader(stream));
            final char[] buffer = new char[1024];
            int read;
            // read returns -1 at the end of the stream, which stops the loop; it could return 0
            // only for a zero-length request.
            while ((read = r.read(buffer, 0, buffer.length)) > 0)
                sb.append(buffer, 0, read);
        } catch (Exception exc) {
        }
        return sb.toString();
    }

    public String getResString(int id) {
        return getResources().getString(id);
    }

    @Override
    public void onVpnStateChanged(OpenVPNService.VpnState state) {

    }

    @Override
    public void onVpnEvent(OpenVPNService.VpnEvent event) {

    }

    public void showToast(final String message) {
        Toast.makeText(VpnBaseActivity.this, message, Toast.LENGTH_LONG).show();
    }

    public void showDialog(final String title, final String message, final Runnable onOk) {
        // Wrapping the activity in this theme gives the dialog's text and buttons that theme.
        final int theme = ThemedDialog.resolveThemeResId(VpnBaseActivity.this, 0);
        final Context context = new ContextThemeWrapper(VpnBaseActivity.this, theme);
        // The AlertParams are filled by hand and applied to ThemedDialog's controller, in the same
        // steps AlertDialog.Builder.create takes.
        AlertController.AlertParams params = new AlertController.AlertParams(context);
        params.mMessage = message;
        params.mPositiveButtonText = context.getText(R.string.ok);
        params.mPositiveButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // onOk may be null; then the OK button only closes the dialog.
                if (onOk != null)
                    onOk.run();
            }
        };
        if (title != null)
            params.mTitle = title;
        ThemedDialog dialog = new ThemedDialog(context, theme);
        params.apply(dialog.alertController);
        // mCancelable keeps AlertParams' default, because nothing above sets it.
        dialog.setCancelable(params.mCancelable);
        if (params.mCancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        DialogInterface.OnKeyListener key = params.mOnKeyListener;
        if (key != null) {
            dialog.setOnKeyListener(key);
        }
        dialog.show();
    }

    @Override
    public void onVpnDisconnected() {

    }

    @Override
    public PendingIntent getNotificationIntent(int state) {
        return null;
    }
}
