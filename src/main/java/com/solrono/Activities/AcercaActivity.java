/*
 * Shows a fixed about screen from its layout, with a toolbar titled from a string resource whose
 * up arrow behaves like the Back button.
 */
package com.solrono.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.solrono.R;

/**
 * Pantalla "Acerca de" con una breve descripción de la aplicación.
 */
public class AcercaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.acerca_de);
        // The toolbar must be installed as the support action bar before getSupportActionBar on
        // the next lines can return it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    //Evento del botón de volver atrás del ActionBar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the up-arrow click as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
