// Stand-in for ThinDownloadManager: downloads each request on a background thread and tells its
// listener the result on the main thread, unless the manager has been released by then.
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
    private volatile boolean liberado = false;

    public ThinDownloadManager() {
    }

    public int add(DownloadRequest request) {
        new Thread(() -> descargar(request)).start();
        return ++ultimoId;
    }

    // Deja de avisar a los oyentes de las descargas aún en curso
    public void release() {
        liberado = true;
    }

    private void avisar(Handler principal, Runnable aviso) {
        principal.post(() -> {
            if (!liberado) aviso.run();
        });
    }

    private void descargar(DownloadRequest request) {
        Handler principal = new Handler(Looper.getMainLooper());
        try {
            HttpURLConnection conexion = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            int codigo = conexion.getResponseCode();
            if (codigo / 100 != 2) {
                avisar(principal, () -> request.listener.onDownloadFailed(request, codigo, "HTTP " + codigo));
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
            avisar(principal, () -> request.listener.onDownloadComplete(request));
        } catch (IOException e) {
            avisar(principal, () -> request.listener.onDownloadFailed(request, 0, e.toString()));
        }
    }
}
