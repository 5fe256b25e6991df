/*
 * Main tabbed screen where each of the four navigation views swaps a new fragment into the main
 * container. At startup it loads shared data through Loader and starts the geofence controller.
 * The requested tab is held in menu and is first shown on the second onLoaded call. Later intents
 * update menu and show it at once if loading is already done.
 */
package com.sellalio.sellalio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sellalio.sellalio.data.AnchorExercice;
import com.sellalio.sellalio.data.MindExerciseManager;

/**
 * Hosts the four tabs. The catalogs and the user's data are loaded first; the tab named by the
 * "menu" extra (the dashboard by default) is shown once both loaders have reported.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        AnchorExercice.LoadedListener, MindExerciseManager.LoadedListener {

    /**
     * This activity listens for clicks on these navigation views, and their ids double as the tab
     * ids passed to selectItemMenu.
     */
    private static final int[] MENU_IDS = new int[] {
            R.id.navigation_dashboard, R.id.navigation_training, R.id.navigation_stats, R.id.navigation_parameters};

    /**
     * Counts onLoaded callbacks, as LoadActivity does; two are expected, one from each loader.
     */
    private int load;
    /**
     * Tab id to show, kept current by selectItemMenu so that a request made during loading is
     * shown when loading ends.
     */
    private int menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        for (int id : MENU_IDS) {
            findViewById(id).setOnClickListener(this);
        }

        menu = getIntent().getIntExtra("menu", R.id.navigation_dashboard);

        Loader.initializeAll(this, this, this);
        GeofenceController.getInstance().init(getApplicationContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in line with the latest request; before both loaders report,
        // only menu is updated and onLoaded shows it later.
        setIntent(intent);
        menu = intent.getIntExtra("menu", R.id.navigation_dashboard);

        if (load >= 2)
            selectItemMenu(menu);
    }

    @Override
    public void onLoaded() {
        load++;

        if (load == 2)
            selectItemMenu(menu);
    }

    @Override
    public void onClick(View v) {
        selectItemMenu(v.getId());
    }

    public void selectItemMenu(int id) {
        Fragment fragment;
        switch (id) {
            case R.id.navigation_training:
                fragment = TrainingFragment.newInstance();
                break;
            case R.id.navigation_stats:
                fragment = StatsFragment.newInstance();
                break;
            case R.id.navigation_parameters:
                fragment = ParametersFragment.newInstance();
                break;
            // Any unknown id falls back to the dashboard, but menu still records the id as given.
            default:
                fragment = DashboardFragment.newInstance();
                break;
        }

        menu = id;
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }
}
