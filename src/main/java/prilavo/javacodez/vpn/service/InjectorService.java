/*
 * A bound-only service: onBind gives each client a new InjectorBinder whose getService returns
 * this one instance, through which the client reaches the public listener field.
 */
package prilavo.javacodez.vpn.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class InjectorService extends Service {

    public interface InjectorListener {
    }

    /** The one listener slot; the last bound activity takes it. */
    public InjectorListener listener;

    public class InjectorBinder extends Binder {
        public InjectorService getService() {
            return InjectorService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new InjectorBinder();
    }
}
