/*
 * Receives the CustomTabsClient when the Custom Tabs service connects, and a notice when it
 * disconnects.
 */
package com.solrono.ChromeCustomTab;

import android.support.customtabs.CustomTabsClient;

/**
 * Callback interface for Service connected
 */
public interface ServiceConnectionCallback {

    void onServiceConnected(CustomTabsClient client);

    void onServiceDisconnected();
}
