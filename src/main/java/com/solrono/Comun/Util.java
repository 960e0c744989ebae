/*
 * Shows the app's short tutorial as an alert dialog built from string resources, with a single
 * button that only dismisses it.
 */
package com.solrono.Comun;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.solrono.R;

public class Util {

    // Muestra el tutorial breve de la aplicación
    public static void loadTutorial(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.tutorial_titulo)
                .setMessage(R.string.tutorial_texto)
                .setPositiveButton(R.string.tutorial_entendido, null)
                .show();
    }
}
