/*
 * Serves the app to a car host. createHostValidator decides which hosts may bind, and
 * onCreateSession gives each session CarScreen as its first screen.
 */
package eu.talririo.GeoFencing.carAudio;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;
import androidx.car.app.CarAppService;
import androidx.car.app.Screen;
import androidx.car.app.Session;
import androidx.car.app.validation.HostValidator;

/**
 * Started by the Android Auto host; its Session shows CarScreen.
 */
public class CarService extends CarAppService {

    @NonNull
    @Override
    public HostValidator createHostValidator() {
        // Debuggable builds accept any host; other builds accept only the hosts in the library's
        // sample allowlist.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR;
        return new HostValidator.Builder(getApplicationContext())
                .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
                .build();
    }

    @NonNull
    @Override
    public Session onCreateSession() {
        return new Session() {
            @NonNull
            @Override
            public Screen onCreateScreen(@NonNull Intent intent) {
                // Built with the session's car context.
                return new CarScreen(getCarContext());
            }
        };
    }
}
