package com.solrono;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.solrono.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import servidor.ServidorSimulado;

/**
 * Base of the tests: the stand-in server answers the app's hosts, and esperar lets the app's
 * background tasks finish while the main looper runs what they post; confirmar answers "Sí";
 * sinRed runs a step with the network down.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    @Before
    public void iniciarServidor() {
        ServidorSimulado.iniciar();
    }

    public static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > limite) throw new AssertionError("La condición no se cumplió a tiempo");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void confirmar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // El proxy apunta a un puerto cerrado mientras corre el paso
    public static void sinRed(Runnable paso) throws IOException {
        String puerto = System.getProperty("http.proxyPort");
        String cerrado;
        try (ServerSocket s = new ServerSocket(0)) {
            cerrado = String.valueOf(s.getLocalPort());
        }
        System.setProperty("http.proxyPort", cerrado);
        System.setProperty("https.proxyPort", cerrado);
        try {
            paso.run();
        } finally {
            System.setProperty("http.proxyPort", puerto);
            System.setProperty("https.proxyPort", puerto);
        }
    }

    // La carga fallida quita el progreso y lo dice
    public static void avisoDeError(View progreso) {
        assertEquals(View.GONE, progreso.getVisibility());
        assertEquals(progreso.getContext().getString(R.string.error_datos), ShadowToast.getTextOfLatestToast());
    }
}
