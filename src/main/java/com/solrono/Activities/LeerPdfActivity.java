/*
 * Renders every page of a downloaded PDF, named by the "nombre" extra and looked up in the app's
 * external files directory, as images stacked in a vertical layout. All drawing happens
 * synchronously in onCreate using PdfBox for Android, and any exception shows a toast and closes
 * the screen. The toolbar title comes from the static Tarjeta.tarjetaSeleccionada when it is set.
 */
package com.solrono.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrono.Comun.Tarjeta;
import com.solrono.R;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;

/**
 * Muestra las páginas del PDF descargado de un capítulo (extra "nombre", dentro de
 * getExternalFilesDir("")), una imagen por página.
 */
public class LeerPdfActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leer_pdf);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // tarjetaSeleccionada is static and may still be null, so a generic chapter title is the
        // fallback.
        if (Tarjeta.tarjetaSeleccionada != null)
            toolbar.setTitle(Tarjeta.tarjetaSeleccionada.getTitulo());
        else
            toolbar.setTitle(R.string.visor_pestana_capitulo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        LinearLayout paginas = (LinearLayout) findViewById(R.id.paginas);
        // PdfBox needs its resource loader initialised with a context before it can load a
        // document.
        PDFBoxResourceLoader.init(getApplicationContext());
        try {
            File fichero = new File(getExternalFilesDir(""), getIntent().getStringExtra("nombre"));
            PDDocument documento = PDDocument.load(fichero);
            PDFRenderer renderer = new PDFRenderer(documento);
            // Cada página se dibuja en su propio ImageView
            for (int i = 0; i < documento.getNumberOfPages(); i++) {
                ImageView pagina = new ImageView(this);
                // Keeps each page's aspect ratio, so its height follows the width it is given.
                pagina.setAdjustViewBounds(true);
                pagina.setImageBitmap(renderer.renderImage(i));
                paginas.addView(pagina);
            }
            // The document is closed only after the loop, because the renderer reads every page
            // from the open document.
            documento.close();
        } catch (Exception e) {
            // Sin nombre, sin fichero o con un PDF ilegible
            e.printStackTrace();
            Toast.makeText(this, R.string.pdf_error, Toast.LENGTH_SHORT).show();
            // finish() leaves the screen instead of showing an empty page list.
            finish();
        }
    }

    //Evento del botón de volver atrás del ActionBar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
