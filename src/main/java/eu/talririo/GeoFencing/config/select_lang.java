/*
 * Lets the user choose the interface language (device default, English or Polish) and the
 * metry/stopy unit option, both preloaded from cfg. OK copies the choices into cfg, saves them
 * through cfg.SAVE, applies the locale to this context and shows a restart notice. Cancel closes
 * the screen without touching cfg. The language buttons are unchecked by hand in onClick, so
 * clicking one clears the other two.
 */
package eu.talririo.GeoFencing.config;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import eu.talririo.GeoFencing.R;

public class select_lang extends AppCompatActivity implements View.OnClickListener {

    Button ok;
    Button cancel;
    RadioButton metry;
    RadioButton stopy;
    RadioButton defaultLang;
    RadioButton english;
    RadioButton polish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_lang);

        ok = findViewById(R.id.buttonOK);
        cancel = findViewById(R.id.buttonCancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        defaultLang = findViewById(R.id.radioButtonDefault);
        english = findViewById(R.id.radioButtonEnglish);
        polish = findViewById(R.id.radioButtonPolska);
        defaultLang.setOnClickListener(this);
        english.setOnClickListener(this);
        polish.setOnClickListener(this);

        metry = findViewById(R.id.radioButtonMetry);
        stopy = findViewById(R.id.radioButtonStopy);
        // The unit buttons start as opposites; on OK only metry is read, so cfg.metry becomes
        // false whenever stopy is the checked one.
        metry.setChecked(cfg.metry);
        stopy.setChecked(!cfg.metry);

        // Any stored code other than "en" or "pl", "default" included, preselects the default
        // button.
        if (cfg.language.equalsIgnoreCase("en"))  english.setChecked(true);
        else if (cfg.language.equalsIgnoreCase("pl"))  polish.setChecked(true);
        else defaultLang.setChecked(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonOK: {
                //zapisz preferencje
                if (polish.isChecked()) cfg.language = "pl";
                else if (english.isChecked()) cfg.language = "en";
                else if (defaultLang.isChecked()) cfg.language = "default";

                cfg.metry = metry.isChecked();

                cfg.SAVE(this);
                // Saving runs first, so setLocalefromCFG reads the freshly chosen cfg.language;
                // the toast then tells the user that a restart is needed.
                locale.setLocalefromCFG(this);

                Toast.makeText(this, R.string.restart_needed, Toast.LENGTH_SHORT).show();

                finish();
                break;
            }
            case R.id.buttonCancel: {
                finish();
                break;
            }
            // These buttons are cleared manually rather than by a group, and each case unchecks
            // the other two language options.
            case R.id.radioButtonPolska: {
                english.setChecked(false);
                defaultLang.setChecked(false);
                break;
            }
            case R.id.radioButtonEnglish: {
                polish.setChecked(false);
                defaultLang.setChecked(false);
                break;
            }
            case R.id.radioButtonDefault: {
                polish.setChecked(false);
                english.setChecked(false);
                break;
            }
        }
    }

}
