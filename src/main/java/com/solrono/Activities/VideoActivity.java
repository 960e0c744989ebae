/*
 * Video viewer that builds VisorActivity's two tabs from intent extras: a free preview and the
 * paid chapter.
 */
package com.solrono.Activities;

import android.support.v4.app.Fragment;

import com.solrono.Fragments.Video.CapituloVideoFragment;
import com.solrono.Fragments.Video.FragmentoVideoFragment;

/**
 * Visor de un vídeo: su fragmento gratuito y su capítulo.
 */
public class VideoActivity extends VisorActivity {

    @Override
    Fragment crearPagina(int posicion) {
        // Page 0 takes the summary and the preview URL; any other position gets the chapter URL
        // plus the billing processor bp.
        if (posicion == 0)
            return FragmentoVideoFragment.newInstance(this, resumen, getIntent().getStringExtra("urlFragmentoVideo"), urlImagen);
        return CapituloVideoFragment.newInstance(this, getIntent().getStringExtra("urlCapituloVideo"), urlImagen, bp);
    }
}
