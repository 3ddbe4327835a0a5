/*
 * Hosts a PreferenceFragment that builds its screen from R.xml.preferences inside the
 * settings_container view. The preference classes save changes themselves; this activity only adds
 * the toolbar and the up navigation.
 */
package cz.calvilin.uninotesapp.activities;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cz.calvilin.uninotesapp.R;

// Nastavení aplikace ve výchozích předvolbách, které čte MainActivity
public class SettingsActivity extends AppCompatActivity {

    /**
     * Public and static so the framework can recreate the fragment on its own, without an
     * enclosing activity instance, for example after rotation.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_settings);
        setupActionBar();
        // replace, not add: when onCreate runs again after recreation, the fragment the manager
        // restored in the container is swapped out, so only one copy remains.
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_container, new SettingsFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
