package com.solrono;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrono.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servidor.ServidorSimulado;

/**
 * The README's start command: starts the stand-in server, opens the launcher activity under
 * Robolectric and prints what its screen shows. Surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() {
        System.out.println("Servidor simulado en el puerto " + ServidorSimulado.iniciar());
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + actividad.getClass().getSimpleName());
        imprimir(actividad.getWindow().getDecorView(), "");
    }

    // Recorre las vistas visibles e imprime los textos que muestran
    static void imprimir(View vista, String sangria) {
        if (vista.getVisibility() != View.VISIBLE) return;
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0)
            System.out.println(sangria + vista.getClass().getSimpleName() + ": " + ((TextView) vista).getText());
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                imprimir(((ViewGroup) vista).getChildAt(i), sangria + "  ");
    }
}
