package com.solrono;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import servidor.ServidorSimulado;

/**
 * Base of the tests: the stand-in server answers the app's hosts, and esperar lets the app's
 * background tasks finish while the main looper runs what they post; confirmar answers "Sí".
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
}
