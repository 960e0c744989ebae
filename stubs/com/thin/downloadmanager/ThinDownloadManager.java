// Stand-in for ThinDownloadManager: downloads each request on a background thread and tells its
// listener the result on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ThinDownloadManager {

    private int ultimoId = 0;

    public ThinDownloadManager() {
    }

    public int add(DownloadRequest request) {
        new Thread(() -> descargar(request)).start();
        return ++ultimoId;
    }

    private void descargar(DownloadRequest request) {
        Handler principal = new Handler(Looper.getMainLooper());
        try {
            HttpURLConnection conexion = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            int codigo = conexion.getResponseCode();
            if (codigo / 100 != 2) {
                principal.post(() -> request.listener.onDownloadFailed(request, codigo, "HTTP " + codigo));
                return;
            }
            // Copiamos el cuerpo al fichero destino
            try (InputStream is = conexion.getInputStream();
                 OutputStream os = new FileOutputStream(request.destino.getPath())) {
                byte[] buffer = new byte[8192];
                for (int n; (n = is.read(buffer)) != -1; ) {
                    os.write(buffer, 0, n);
                }
            }
            principal.post(() -> request.listener.onDownloadComplete(request));
        } catch (IOException e) {
            principal.post(() -> request.listener.onDownloadFailed(request, 0, e.toString()));
        }
    }
}
