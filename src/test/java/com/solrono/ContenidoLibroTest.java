/*
 * Robolectric tests for ContenidoLibroActivity, which lists a book's contents for one category
 * tab. abrirLibro starts it with the Libro and PosicionTab extras and waits for rows, and tocar
 * clicks a row and returns the intent the activity then started. The tests check row titles and
 * viewer extras, opening a YouTube item, the error shown for a book without contents and toggling
 * a favourite by long press.
 */
package com.solrono;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrono.Activities.AudioActivity;
import com.solrono.Activities.ContenidoLibroActivity;
import com.solrono.Comun.Tarjeta;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ContenidoLibroTest extends PruebaBase {

    // Abre el libro como FragmentCategorias y espera a que se vean sus filas
    static RecyclerView abrirLibro(int categoria, String libro) {
        ContenidoLibroActivity a = Robolectric.buildActivity(ContenidoLibroActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContenidoLibroActivity.class)
                        .putExtra("Libro", libro).putExtra("PosicionTab", categoria)).setup().get();
        RecyclerView lista = a.findViewById(R.id.lista);
        // Rows arrive asynchronously, so the helper polls until at least one is laid out.
        esperar(() -> lista.getChildCount() > 0);
        return lista;
    }

    // Toca la fila y devuelve la actividad que abre
    static Intent tocar(RecyclerView lista, int fila) {
        lista.getChildAt(fila).performClick();
        // The row's context is the activity, so its shadow records the next intent it started.
        return shadowOf((ContenidoLibroActivity) lista.getContext()).getNextStartedActivity();
    }

    @Test
    public void muestraLosContenidosDelLibroYElToqueAbreSuVisor() {
        RecyclerView lista = abrirLibro(0, "1");
        assertEquals(2, lista.getChildCount());
        assertEquals("Capítulo 1: Escuchar", ((TextView) lista.getChildAt(0).findViewById(R.id.txtTitulo)).getText().toString());
        assertEquals("Capítulo 2: Preguntar", ((TextView) lista.getChildAt(1).findViewById(R.id.txtTitulo)).getText().toString());

        // Tapping the first row of category 0 must open AudioActivity with every extra that
        // VisorActivity and AudioActivity read.
        Intent visor = tocar(lista, 0);
        assertEquals(AudioActivity.class.getName(), visor.getComponent().getClassName());
        assertEquals("http://servidor.example/archivos/fragmento11.mp4", visor.getStringExtra("urlFragmentoAudio"));
        assertEquals("http://oldserver.example/archivos/capitulo11.mp4", visor.getStringExtra("urlCapituloAudio"));
        assertEquals("http://servidor.example/archivos/portada.png", visor.getStringExtra("urlImagen"));
        assertEquals("com.solrono.libro1.audio.cap1", visor.getStringExtra("productId"));
        assertEquals(1, visor.getIntExtra("gratis", 0));
        assertEquals("<p>Cómo <b>escuchar</b> al grupo.</p>", visor.getStringExtra("Resumen"));
        // Opening a row also sets the static selected card whose title the viewer's toolbar shows.
        assertEquals("Capítulo 1: Escuchar", Tarjeta.tarjetaSeleccionada.getTitulo());
    }

    @Test
    public void unVideoDeYoutubeDelLibroSeAbreEnYoutube() {
        // Category 3 holds YouTube items, whose rows open the video through the YouTube URI scheme
        // instead of a viewer.
        Intent intent = tocar(abrirLibro(3, "5"), 0);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("vnd.youtube://vidTelarana1", intent.getDataString());
    }

    @Test
    public void unLibroSinContenidosQuitaElProgresoYAvisa() {
        ContenidoLibroActivity a = Robolectric.buildActivity(ContenidoLibroActivity.class,
                new Intent().putExtra("Libro", "99").putExtra("PosicionTab", 0)).setup().get();
        esperar(() -> ShadowToast.shownToastCount() > 0);
        avisoDeError(a.findViewById(R.id.progreso));
    }

    @Test
    public void pulsacionLargaAgregaYQuitaElFavorito() {
        RecyclerView lista = abrirLibro(1, "3");
        // The first pass adds the favourite and expects row 1's marker VISIBLE, the second removes
        // it and expects GONE; row 0 must stay unmarked both times.
        for (int visible : new int[]{View.VISIBLE, View.GONE}) {
            lista.getChildAt(1).performLongClick();
            confirmar();
            esperar(() -> lista.getChildAt(1).findViewById(R.id.indicadorFav).getVisibility() == visible);
            assertEquals(View.GONE, lista.getChildAt(0).findViewById(R.id.indicadorFav).getVisibility());
        }
    }
}
