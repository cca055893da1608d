/*
 * onCreate runs the base setup before binding, and onDestroy releases both bindings before the
 * base teardown. unbindService needs the same injectorConnection object that was bound, or it
 * throws.
 */
package prilavo.javacodez.vpn.activities;

import android.content.Intent;
import android.os.Bundle;

import prilavo.javacodez.vpn.service.InjectorService;

/**
 * The launcher screen: binds the VPN and injector services while it lives.
 */
public class MainActivity extends VpnBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindVpnService();
        bindService(new Intent(this, InjectorService.class), injectorConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindVpnService();
        unbindService(injectorConnection);
        super.onDestroy();
    }
}
