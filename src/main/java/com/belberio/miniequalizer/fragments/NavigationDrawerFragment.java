package com.belberio.miniequalizer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.adapters.MenuAdapter;
import com.belberio.miniequalizer.helpers.NavigationDrawerHelper;
import com.belberio.miniequalizer.models.DrawerItem;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);

        /**
         * Called when drawer has opened
         */
        void onDrawerOpened();
    }

    /**
     * Bundle key. The value is written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_SELECTED_NAVIGATION_DRAWER_POSITION = "selected_navigation_drawer_position";
    /**
     * Default shared preferences key, so the flag persists across launches.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * The activity passed to onAttach must implement this interface, or a ClassCastException is
     * thrown. onDetach sets it back to null, and every call checks for null.
     */
    private NavigationDrawerCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private ArrayAdapter<DrawerItem> adapter;
    private int currentPosition = 0;
    private View fragmentContainerView;

    /**
     * Read from the default preferences in onCreate. Together with fromSavedInstanceState, it
     * decides whether setUp opens the drawer.
     */
    private boolean userLearnedDrawer;
    /**
     * True only when a non-null state bundle was passed to onCreate.
     */
    private boolean fromSavedInstanceState;
    private Toolbar toolbar;

    public NavigationDrawerFragment() {
    }

    private void setupActionBarDisplay() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private ActionBar getActionBar() {
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    private void selectItem(int position) {
        // drawerLayout is null until setUp runs. Before then, a click only reaches the callbacks.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        contentView.findViewById(R.id.fragment_navigation_drawer_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(fragmentContainerView);
                }
            }
        });

        drawerListView = contentView.findViewById(R.id.fragment_navigation_drawer_list);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return contentView;
    }

    /**
     * Must run after onCreateView, because drawerListView is set there.
     * fragmentId names the view in the host hierarchy that every open, close and isDrawerOpen call
     * targets.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;

        adapter = new MenuAdapter(getActionBar().getThemedContext(), NavigationDrawerHelper.getMenuItems(getActivity()));
        drawerListView.setAdapter(adapter);

        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),          /* host Activity */
                this.drawerLayout,      /* DrawerLayout object */
                this.toolbar,           /* Toolbar object to replace the action bar */
                R.string.fragment_navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.fragment_navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }

                // The flag is written only on the first opening. From then on, setUp no longer
                // opens the drawer automatically.
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                    defaultSharedPreferences.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                NavigationDrawerFragment.this.getActivity().invalidateOptionsMenu();

                if (callbacks != null) {
                    callbacks.onDrawerOpened();
                }
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            // The drawer opens automatically only on a fresh start, for a user who has never
            // opened it. Restored instances are left as they were.
            this.drawerLayout.openDrawer(fragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the required interface. The original exception is not
            // kept.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // Bundle.getInt gives 0 when the key is absent, which matches the field's default.
            currentPosition = savedInstanceState.getInt(KEY_SELECTED_NAVIGATION_DRAWER_POSITION);
            fromSavedInstanceState = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (drawerLayout != null && isDrawerOpen()) {
            // While the drawer is open, show the global menu in the action bar.
            inflater.inflate(R.menu.global, menu);
            setupActionBarDisplay();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the drawer toggle can handle the event, it is handled there
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Other actions are handled here.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("NewApi")
    public void reloadItems() {
        adapter.clear();

        // ArrayAdapter.addAll exists only from API 11 (Honeycomb), so older devices add items one
        // by one. The version check is why the lint warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adapter.addAll(NavigationDrawerHelper.getMenuItems(getActivity()));
        } else {
            for (DrawerItem drawerItem : NavigationDrawerHelper.getMenuItems(getActivity())) {
                adapter.add(drawerItem);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position is saved. The learned flag comes from preferences instead.
        outState.putInt(KEY_SELECTED_NAVIGATION_DRAWER_POSITION, currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the configuration change to the drawer toggle.
        drawerToggle.onConfigurationChanged(newConfig);
    }

}
