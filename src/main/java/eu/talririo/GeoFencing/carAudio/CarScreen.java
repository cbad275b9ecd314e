/*
 * Builds the car-screen template that shows the configured zone name with gate buttons, and sends
 * the configured HTTP request when a button is pressed. onGetTemplate first makes sure the shared
 * cfg values are loaded. Loading also pushes the content type, method and authorisation into HTTPS
 * before any click can use them. cfg.oneButton picks the layout: either separate open and close
 * actions, each with its own URL and data, or one action that always sends the open URL and data.
 */
package eu.talririo.GeoFencing.carAudio;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;

import eu.talririo.GeoFencing.R;
import eu.talririo.GeoFencing.UTIL.PROCKI;
import eu.talririo.GeoFencing.config.cfg;
import eu.talririo.GeoFencing.html.HTTPS;

public class CarScreen extends Screen {

    public CarScreen(@NonNull CarContext carContext) {
        super(carContext);
    }

    @NonNull
    @Override
    public Template onGetTemplate() {

        // Later template requests skip loading and read whatever values cfg holds at that moment.
        if (!cfg.isLoaded) cfg.LOAD(getCarContext());

        // This is the two-button layout. Its title carries a " v.6" suffix that the single-button
        // title does not have.
        if (!cfg.oneButton)
            return new MessageTemplate.Builder(cfg.zoneName)
                    .setTitle(PROCKI.getString(getCarContext(), R.string.app_name) + " v.6")
                    .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.launch)).build())
                    .addAction(new Action.Builder()
                            .setTitle(PROCKI.getString(getCarContext(), R.string.otworz_brame))
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick() {
                                    // The " . " sequence is stripped from the resource text before
                                    // it is shown. The toast is shown before the request is
                                    // started.
                                    CarToast.makeText(getCarContext(), PROCKI.getString(getCarContext(), R.string.otwieram).replace(" . ", ""), CarToast.LENGTH_SHORT).show();
                                    HTTPS.getWebPage(cfg.urlToOpen, cfg.urlDataToOpen);
                                }
                            })
                            .build()
                    )
                    .addAction(new Action.Builder()
                            .setTitle(PROCKI.getString(getCarContext(), R.string.zamknij_brame))
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick() {
                                    CarToast.makeText(getCarContext(), PROCKI.getString(getCarContext(), R.string.zamykam_brame).replace(" . ", ""), CarToast.LENGTH_SHORT).show();
                                    // This mirrors the open action but uses the close URL and
                                    // close data fields.
                                    HTTPS.getWebPage(cfg.urlToClose, cfg.urlDataToClose);
                                }
                            })
                            .build()
                    )
                    .build();
        else
            return new MessageTemplate.Builder(cfg.zoneName)
                    .setTitle(PROCKI.getString(getCarContext(), R.string.app_name))
                    .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.launch)).build())
                    .addAction(new Action.Builder()
                            .setTitle(PROCKI.getString(getCarContext(), R.string.open_close_gate))
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick() {
                                    CarToast.makeText(getCarContext(), R.string.moving, CarToast.LENGTH_SHORT).show();
                                    // In single-button mode the one action reuses the open URL and
                                    // data, so urlToClose is not used on this screen.
                                    HTTPS.getWebPage(cfg.urlToOpen, cfg.urlDataToOpen);
                                }
                            })
                            .build()
                    )
                    .build();
    }
}
