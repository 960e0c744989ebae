/*
 * Audio viewer that builds VisorActivity's two pages from intent extras: the free clip and the
 * paid chapter.
 */
package com.solrono.Activities;

import android.support.v4.app.Fragment;

import com.solrono.Fragments.Audio.CapituloAudioFragment;
import com.solrono.Fragments.Audio.FragmentoAudioFragment;

/**
 * Visor de un audio: su fragmento gratuito y su capítulo.
 */
public class AudioActivity extends VisorActivity {

    @Override
    Fragment crearPagina(int posicion) {
        // Page 0 gets the summary and the free clip URL; any other position gets the chapter URL
        // and the activity's billing processor bp.
        if (posicion == 0)
            return FragmentoAudioFragment.newInstance(this, resumen, getIntent().getStringExtra("urlFragmentoAudio"), urlImagen);
        return CapituloAudioFragment.newInstance(this, getIntent().getStringExtra("urlCapituloAudio"), urlImagen, bp);
    }
}
