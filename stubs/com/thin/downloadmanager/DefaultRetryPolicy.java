// Stand-in for ThinDownloadManager: retry policy accepted by DownloadRequest (no retries are made).
package com.thin.downloadmanager;

public class DefaultRetryPolicy {
}
