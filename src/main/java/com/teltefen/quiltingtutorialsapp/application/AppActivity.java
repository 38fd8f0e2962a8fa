package com.teltefen.quiltingtutorialsapp.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

import com.teltefen.quiltingtutorialsapp.R;
import com.teltefen.quiltingtutorialsapp.views.NoConnectionFragment;
import com.talvetra.msqc_core_android.analytics.MSQCAnalytics;

/**
 * Base activity that follows the network while resumed. A lost connection calls onConnectionLost,
 * which puts the no-connection view over the content, and a restored one calls
 * onConnectionRestored, which removes it; both are tracked.
 */
public class AppActivity extends AppCompatActivity {

    private static final String NO_CONNECTION_FRAGMENT_TAG = "NO_CONNECTION_FRAGMENT_TAG";

    /**
     * When true, the options menu items are hidden while the connection is lost.
     */
    protected boolean shouldHideActionItems = true;

    private boolean connectionLost = false;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkConnection();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-connection view restored with the activity still counts as a lost connection, so
        // it is removed once the network is back.
        connectionLost = getSupportFragmentManager().findFragmentByTag(NO_CONNECTION_FRAGMENT_TAG) != null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Changes made while paused are not broadcast again, so the state is checked here too.
        checkConnection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    private boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Acts only on a change, so repeated broadcasts with the same state track nothing.
     */
    private void checkConnection() {
        boolean connected = isConnected();
        if (!connected && !connectionLost) {
            connectionLost = true;
            onConnectionLost();
        } else if (connected && connectionLost) {
            connectionLost = false;
            onConnectionRestored();
        }
    }

    /**
     * Puts the no-connection view over the content and tracks the loss. Overrides call super.
     */
    protected void onConnectionLost() {
        if (getSupportFragmentManager().findFragmentByTag(NO_CONNECTION_FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NoConnectionFragment(), NO_CONNECTION_FRAGMENT_TAG)
                    .commit();
        }
        supportInvalidateOptionsMenu();
        MSQCAnalytics.getInstance().trackConnectionLost();
    }

    /**
     * Removes the no-connection view and tracks the return. Overrides call super.
     */
    protected void onConnectionRestored() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(NO_CONNECTION_FRAGMENT_TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        supportInvalidateOptionsMenu();
        MSQCAnalytics.getInstance().trackConnectionRestored();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean visible = !(shouldHideActionItems && connectionLost);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shows the loading view (R.id.tutorialsViewLoading) when the layout has one.
     */
    protected void showLoading() {
        setLoadingVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        setLoadingVisibility(View.GONE);
    }

    private void setLoadingVisibility(int visibility) {
        View loadingView = findViewById(R.id.tutorialsViewLoading);
        if (loadingView != null) {
            loadingView.setVisibility(visibility);
        }
    }
}
