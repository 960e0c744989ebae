/*
 * Launcher screen that maps each of six buttons to a section by its index in an array. Indices 0
 * to 3 open CategoriasActivity on that tab through the "posicion" extra, 4 opens EscaladasActivity
 * and 5 opens FavoritosActivity, so the array order and the thresholds in abrirSeccion must change
 * together.
 */
package com.solrono.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.solrono.R;

/**
 * Pantalla de inicio: un botón por cada sección de la aplicación.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        // Los cuatro primeros son las pestañas de CategoriasActivity, en su mismo orden
        int[] botones = {R.id.btnAudio, R.id.btnLibro, R.id.btnVideo, R.id.btnYoutube, R.id.btnEscalada, R.id.btnFavoritos};
        for (int i = 0; i < botones.length; i++) {
            // The anonymous listener can only capture a final local, so each button gets its own
            // fixed copy of i.
            final int posicion = i;
            findViewById(botones[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirSeccion(posicion);
                }
            });
        }
    }

    private void abrirSeccion(int posicion) {
        Intent intent;
        // Example: btnYoutube is index 3, so it opens CategoriasActivity with posicion 3;
        // btnEscalada is index 4 and takes the next branch.
        if (posicion < 4) {
            intent = new Intent(this, CategoriasActivity.class);
            intent.putExtra("posicion", posicion);
        } else if (posicion == 4) {
            intent = new Intent(this, EscaladasActivity.class);
        } else {
            intent = new Intent(this, FavoritosActivity.class);
        }
        startActivity(intent);
    }
}
