/*
 * Robolectric tests for CategoriasActivity's tabs, relying on helpers inherited from PruebaBase
 * such as esperar, confirmar, sinRed and avisoDeError. They cover the book lists of tabs 0 to 2,
 * the YouTube tab's paging and clicks, activity recreation and view rebuilding, results published
 * from a background task, missing network and long-press favourites. Local helpers find a tab's
 * FragmentCategorias by its "position" argument, and the two ids methods build id strings in one
 * format so expected and actual lists compare as text.
 */
package com.solrono;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrono.Activities.CategoriasActivity;
import com.solrono.Activities.ContenidoLibroActivity;
import com.solrono.Adaptadores.AdaptadorRecyclerView;
import com.solrono.Comun.AdaptadorBD;
import com.solrono.Comun.Tarjeta;
import com.solrono.Comun.YoutubeConnector;
import com.solrono.Fragments.FragmentCategorias;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// Trabajos 2 y 3: las pestañas de libros y la de YouTube
public class CategoriasTest extends PruebaBase {

    /**
     * Set by abrir or by the recreation test; pestana and lista read the fragments from it.
     */
    CategoriasActivity categorias;

    // Comprueba que cada pestaña de libros muestra los suyos
    void cadaPestanaMuestraSusLibros() {
        // Expected first two titles of tabs 0 to 2, each followed by a bar, matching how the loop
        // joins the titles it reads.
        String[] titulos = {"El arte de escuchar|Voces del grupo|", "Dinámicas para el aula|Juegos de cooperación|",
                "Talleres en vídeo|Liderazgo en acción|"};
        for (int t = 0; t < 3; t++) {
            RecyclerView lista = lista(t);
            // Waits until exactly two rows are laid out before reading their titles.
            esperar(() -> lista.getChildCount() == 2);
            String vistos = "";
            for (int i = 0; i < 2; i++)
                vistos += ((TextView) lista.getChildAt(i).findViewById(R.id.txtTitulo)).getText() + "|";
            assertEquals(titulos[t], vistos);
        }
    }

    @Test
    public void cadaPestanaMuestraSusLibrosYTocarAbreElLibro() {
        abrir(1);
        cadaPestanaMuestraSusLibros();
        // Row 1 of tab 1 is book "4", so the started intent must carry that id and the tab index
        // 1.
        lista(1).getChildAt(1).performClick();
        Intent intent = shadowOf(categorias).getNextStartedActivity();
        assertEquals(ContenidoLibroActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("4", intent.getStringExtra("Libro"));
        assertEquals(1, intent.getIntExtra("PosicionTab", -1));
    }

    @Test
    public void youtubeCargaLosBloquesSinRepetirYTocarAbreElVideo() {
        abrir(3);
        RecyclerView lista = lista(3);
        esperar(() -> lista.getChildCount() > 0);
        lista.getChildAt(0).performClick();
        Intent intent = shadowOf(categorias).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The first row is the newest video, vidCanal14, opened through the YouTube app URI
        // scheme.
        assertEquals("vnd.youtube://vidCanal14", intent.getDataString());
        // Scrolling to the last row should load the next block; afterwards the adapter must hold
        // ids 14 down to 1, each once.
        lista.scrollToPosition(lista.getAdapter().getItemCount() - 1);
        esperar(() -> lista.getAdapter().getItemCount() >= 14);
        assertEquals(ids(14, 1), ids(((AdaptadorRecyclerView) lista.getAdapter()).datos));
    }

    @Test
    public void girarYRecrearLaVistaMantienenLosLibrosDeCadaPestanaSinRepetirlos() {
        ActivityController<CategoriasActivity> controlador = Robolectric.buildActivity(CategoriasActivity.class,
                new Intent().putExtra("posicion", 1)).setup();
        categorias = controlador.get();
        cadaPestanaMuestraSusLibros();
        // recreate rebuilds the activity as a rotation would; each tab must show the same two
        // books, not duplicates.
        controlador.recreate();
        categorias = controlador.get();
        cadaPestanaMuestraSusLibros();

        FragmentManager fm = categorias.getSupportFragmentManager();
        Fragment pestana = pestana(0);
        // Detach and attach rebuild the tab's view while keeping the fragment, and its adapter
        // must still hold two items, not four.
        fm.beginTransaction().detach(pestana).commitNow();
        fm.beginTransaction().attach(pestana).commitNow();
        esperar(() -> lista(0).getChildCount() == 2);
        assertEquals(2, lista(0).getAdapter().getItemCount());
    }

    @Test
    public void elBloqueDeYoutubeSeAnadeALaListaEnElHiloPrincipal() {
        abrir(3);
        RecyclerView lista = lista(3);
        esperar(() -> lista.getChildCount() > 0);
        // Cargar de nuevo: la tarea corre aquí mismo y lo que publica espera al hilo principal
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((FragmentCategorias) pestana(3)).cargarDatos();
        // Right after cargarDatos the list is empty, showing that results are added only once the
        // main looper runs.
        assertEquals(0, lista.getAdapter().getItemCount());
        esperar(() -> lista.getAdapter().getItemCount() == 14);
    }

    @Test
    public void sinRedCadaPestanaQuitaElProgresoYAvisa() throws Exception {
        sinRed(() -> {
            abrir(0);
            // Four toasts, one per tab, show that every tab reported its own failure.
            esperar(() -> ShadowToast.shownToastCount() == 4);
        });
        for (int t = 0; t < 4; t++) avisoDeError(pestana(t).getView().findViewById(R.id.progreso));
    }

    @Test
    public void pulsacionLargaAnadeYQuitaElFavorito() {
        abrir(3);
        RecyclerView lista = lista(3);
        esperar(() -> lista.getChildCount() > 0);
        lista.getChildAt(0).performLongClick();
        // The first long press and confirmation must store vidCanal14 as a type-3 favourite and
        // show the row's favourite marker.
        confirmar();
        esperar(() -> esFavorito() && lista.getChildAt(0).findViewById(R.id.indicadorFav).getVisibility() == View.VISIBLE);
        lista.getChildAt(0).performLongClick();
        confirmar();
        // A second long press and confirmation must remove it again.
        esperar(() -> !esFavorito());
    }

    @Test
    public void conectorDaLosDiezMasRecientesYDespuesLosAnterioresSinRepetir() throws Exception {
        YoutubeConnector conector = new YoutubeConnector(RuntimeEnvironment.getApplication());
        List<Tarjeta> bloque = conector.obtenerVideos(null);
        assertEquals(ids(14, 5), ids(bloque));
        // bloque.get(9) is the tenth card, vidCanal05; asking for videos before its date yields 4
        // down to 1, without repeating 05.
        assertEquals(ids(4, 1), ids(conector.obtenerVideos(bloque.get(9).getFechaPublicacion())));
    }

    void abrir(int posicion) {
        categorias = Robolectric.buildActivity(CategoriasActivity.class,
                new Intent().putExtra("posicion", posicion)).setup().get();
    }

    Fragment pestana(int posicion) {
        // getFragments may hold other kinds of fragment, so tabs are matched by class and
        // argument; null means that tab has not been created.
        for (Fragment f : categorias.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentCategorias && f.getArguments().getInt("position") == posicion)
                return f;
        return null;
    }

    RecyclerView lista(int posicion) {
        return (RecyclerView) pestana(posicion).getView().findViewById(R.id.lista);
    }

    boolean esFavorito() {
        AdaptadorBD bd = new AdaptadorBD(categorias).open();
        // The database is opened and closed on each call, so no handle stays open between polls.
        boolean favorito = bd.esFavorito("vidCanal14", 3);
        bd.close();
        return favorito;
    }

    static String ids(int desde, int hasta) {
        String ids = "";
        // Example: ids(14, 12) gives "vidCanal14 vidCanal13 vidCanal12 ", each id followed by a
        // space, the same form the list version produces.
        for (int i = desde; i >= hasta; i--) ids += String.format("vidCanal%02d ", i);
        return ids;
    }

    static String ids(List<Tarjeta> tarjetas) {
        String ids = "";
        for (Tarjeta t : tarjetas) ids += t.getIdVideo() + " ";
        return ids;
    }
}
