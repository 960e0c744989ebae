/*
 * Shows an HTML description passed in the starting intent's "descripcion" extra, under a toolbar
 * whose up arrow acts as Back. onCreate must set the layout before looking up the toolbar and text
 * view, and must call setSupportActionBar before getSupportActionBar returns the bar it
 * configures.
 */
package com.solrono.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.solrono.R;

/**
 * Muestra la descripción HTML de un ejemplo de escalada (extra "descripcion").
 */
public class AbridorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abridor);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.abridor_titulo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String descripcion = getIntent().getStringExtra("descripcion");
        TextView texto = (TextView) findViewById(R.id.descripcion);
        // Html.fromHtml turns the tags into styled text, so the TextView shows formatting rather
        // than raw markup.
        texto.setText(Html.fromHtml(descripcion));
    }

    //Evento del botón de volver atrás del ActionBar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the action bar gives the up arrow; every other item falls
        // through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
