// Stand-in for ThinDownloadManager: a download from a URL to a file path, with its listener.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    public enum Priority { NORMAL }

    Uri uri;
    Uri destino;
    DownloadStatusListenerV1 listener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destino) {
        this.destino = destino;
        return this;
    }

    public DownloadRequest setPriority(Priority prioridad) {
        return this;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy politica) {
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 listener) {
        this.listener = listener;
        return this;
    }
}
