package com.google.android.gms.b;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the Play Services factory of the mobile ads settings manager. The manager only
 * logs its start and the app id that it is given.
 */
public final class ie {
    private static final ie instance = new ie();

    public static ie b() {
        return instance;
    }

    public SettingsManager a(Context context) {
        return new SettingsManager();
    }

    public static final class SettingsManager {
        public void b() throws RemoteException {
            Log.i("Ads", "Ajustes de anuncios iniciados");
        }

        public void a(String applicationId) throws RemoteException {
            Log.i("Ads", "Id de aplicación: " + applicationId);
        }
    }
}
