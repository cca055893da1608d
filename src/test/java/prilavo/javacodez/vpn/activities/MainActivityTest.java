/*
 * Robolectric tests that run MainActivity against real OpenVPNService and InjectorService objects.
 * start maps both binders onto the shadow application so the activity's bind calls reach them. It
 * then sets the activity up, forgets the services that setup started, and registers a listener
 * that logs into heard. Tests drive the activity and check the service fields, heard, the stored
 * preferences, and shadowed dialogs, toasts and started activities.
 */
package prilavo.javacodez.vpn.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import dev.msnet.vpn.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.openvpn.openvpn.ClientAPI_OpenVPNClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import prilavo.javacodez.vpn.service.InjectorService;
import prilavo.javacodez.vpn.service.OpenVPNService;
import unnamed.PreferenceHelper;
import unnamed.Strings;

/** Plays the host: hands MainActivity its services and delivers what it starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private final OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
    private final InjectorService injector = Robolectric.buildService(InjectorService.class).create().get();
    /**
     * A shared log: the service listener adds state names, event names and "off", and dialog
     * callbacks add "ok".
     */
    private final ArrayList<String> heard = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // The action must be the one OpenVPNService.onBind checks, or the binder handed out would
        // not be a VpnBinder.
        final Intent bind = new Intent(service, OpenVPNService.class).setAction(Strings.decode(-160045560486417L));
        app.setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        // No action here, matching the plain intent MainActivity binds the injector with.
        final Intent bindInjector = new Intent(service, InjectorService.class);
        app.setComponentNameAndServiceForBindServiceForIntent(bindInjector, bindInjector.getComponent(), injector.onBind(bindInjector));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Drops the starts made during setup, so getNextStartedService returns only those a test
        // triggers.
        app.clearStartedServices();
        service.register(new OpenVPNService.Listener() {
            public void onVpnStateChanged(OpenVPNService.VpnState state) { heard.add(state.name()); }
            public void onVpnEvent(OpenVPNService.VpnEvent event) { heard.add(event.name); }
            public void onVpnDisconnected() { heard.add("off"); }
            public PendingIntent getNotificationIntent(int state) { return null; }
        });
    }

    /**
     * commit writes synchronously, so the next read in the test sees the value. Base64.DEFAULT
     * matches what SettingsCodec decodes.
     */
    private void store(String json) {
        PreferenceHelper.getInstance(activity).preferences.edit().putString(Strings.decode(-185686515243537L),
                Base64.encodeToString(json.getBytes(), Base64.DEFAULT)).commit();
    }

    private void storeTwoServers() {
        store("{'" + Strings.decode(-160161524603409L) + "':[{'name':'a'},{'name':'b'}]}");
    }

    @Test
    public void startBindsBothServicesAndDestroyUnbinds() {
        // The activity is expected to register itself with both services during setup, and on
        // destroy to leave the VPN listeners and unbind both connections.
        assertTrue(service.listeners.contains(activity));
        assertSame(activity, injector.listener);
        controller.destroy();
        assertFalse(service.listeners.contains(activity));
        assertEquals(2, app.getUnboundServiceConnections().size());
    }

    @Test
    public void vpnTurnsOnAndOffAndListenersHear() {
        // The expected log reads as four sendCommand calls, each adding the state name twice and
        // "off" when off: no stored servers gives off, two servers on, startVpn(false) off,
        // startVpn(true) on.
        store("");
        activity.updateVpnState(true);
        storeTwoServers();
        activity.updateVpnState(true);
        activity.startVpn(false);
        // Robolectric only records the start intent, so the test hands it to onStartCommand
        // itself.
        service.onStartCommand(app.getNextStartedService(), 0, 1);
        activity.startVpn(true);
        service.onStartCommand(app.getNextStartedService(), 0, 2);
        // The server is a because switching off cleared the current server, so the next switch-on
        // took the first stored one.
        assertEquals("a", service.server.json.optString("name"));
        assertEquals("[DISCONNECTED, DISCONNECTED, off, CONNECTED, CONNECTED, DISCONNECTED, DISCONNECTED, off, CONNECTED, CONNECTED]", heard.toString());
    }

    @Test
    public void statusFollowsTheService() {
        storeTwoServers();
        assertEquals("a", activity.getVpnProfile().json.optString("name"));
        assertEquals(0, activity.getVpnStats().connectedSince);
        // An explicit server at index 1 wins over the current one, so the profile becomes b and
        // connectedSince takes the call's clock time.
        service.sendCommand(OpenVPNService.FLAGS, "", activity.getServerList().get(1), null, activity);
        assertTrue(activity.isVpnConnected());
        assertEquals("b", activity.getVpnProfile().json.optString("name"));
        assertTrue(activity.getVpnStats().connectedSince > 0);
    }

    @Test
    public void settingsAreReadFromStoredValueElseNull() {
        storeTwoServers();
        assertEquals("b", activity.getSettingsArray().optJSONObject(1).optString("name"));
        // This is valid Base64 of text that is not JSON, so the getters are expected to give null
        // and the server list to come back empty.
        store("not json");
        assertNull(activity.getSettingsJson());
        assertNull(activity.getSettingsArray());
        assertTrue(activity.getServerList().isEmpty());
    }

    @Test
    public void expiryDateIsNullForNoneElseFormatted() {
        assertNull(MainActivity.getExpiryDate());
        // The value is in seconds; the expected date multiplies it by 1000 to get milliseconds,
        // 1700000000 giving 1700000000000.
        ClientAPI_OpenVPNClient.expire = 1700000000;
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(1700000000000L)), MainActivity.getExpiryDate());
        ClientAPI_OpenVPNClient.expire = 0;
    }

    @Test
    public void fileDialogOpensFoldersAndReturnsTheChosenFile() throws Exception {
        final File file = new File(Environment.getExternalStorageDirectory(), "folder/file.ovpn");
        file.getParentFile().mkdirs();
        file.createNewFile();
        activity.openFileDialog(7, R.string.ok);
        final Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        final FileDialog dialog = Robolectric.buildActivity(FileDialog.class, intent).setup().get();
        assertEquals("OK", dialog.getTitle());
        // Row 0 of the storage root is expected to be folder, which opens; inside it, row 0 is
        // file.ovpn, its only entry, which is returned.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals(file.getPath(), shadowOf(dialog).getResultIntent().getStringExtra(FileDialog.RESULT_PATH));

        // A file as start path lists nothing, since File.list gives null for it.
        intent.putExtra(Strings.decode(-162845879163409L), file.getPath());
        assertEquals(0, Robolectric.buildActivity(FileDialog.class, intent).setup().get().getListAdapter().getCount());
    }

    @Test
    public void messagesShowAndOkRunsTheCallback() {
        activity.showDialog("Title", "Message", () -> heard.add("ok"));
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title Message OK", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage() + " " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.showDialog(null, "Message", () -> heard.add("ok"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the clicks posted to the main looper before the log is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ok, ok]", heard.toString());
        activity.showToast("Toast");
        assertEquals("Toast", ShadowToast.getTextOfLatestToast());
        assertEquals("OK", activity.getResString(R.string.ok));
    }

    @Test
    public void readStreamReadsPastOneChunk() {
        // The text is 3000 'x' characters made from a zero-filled char array, and the test expects
        // every one of them back.
        final String text = new String(new char[3000]).replace('\0', 'x');
        assertEquals(text, activity.readStream(new ByteArrayInputStream(text.getBytes())));
    }
}
