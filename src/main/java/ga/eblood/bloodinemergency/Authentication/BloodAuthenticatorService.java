package ga.eblood.bloodinemergency.Authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service that exposes the account authenticator to callers that bind to it.
 */
public class BloodAuthenticatorService extends Service {

    /**
     * A new authenticator is created on every bind, and callers talk to it only through the binder
     * it returns.
     */
    @Override
    public IBinder onBind(Intent intent) {

        // Get the object of AccountAuthenticator to handle the request
        BloodAuthenticator authenticator = new BloodAuthenticator(this);

        // return the object in form of IBinder as expected by the caller
        return authenticator.getIBinder();
    }
}
