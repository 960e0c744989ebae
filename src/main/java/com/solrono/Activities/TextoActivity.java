package com.solrono.Activities;

import android.support.v4.app.Fragment;

import com.solrono.Fragments.Texto.CapituloTextoFragment;
import com.solrono.Fragments.Texto.FragmentoTextoFragment;

/**
 * Visor de un texto: su fragmento gratuito y su capítulo en PDF.
 */
public class TextoActivity extends VisorActivity {

    @Override
    Fragment crearPagina(int posicion) {
        if (posicion == 0)
            return FragmentoTextoFragment.newInstance(this, resumen);
        return CapituloTextoFragment.newInstance(this, getIntent().getStringExtra("textoCompleto"), urlImagen, bp);
    }
}
