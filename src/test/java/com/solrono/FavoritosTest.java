/*
 * Tests the favourites screen over the app's own database. Each test first stores favourites
 * through AdaptadorBD, then opens FavoritosActivity and waits until its list has the expected
 * number of rows. The tests cover the notice shown when nothing is stored, newest-first order, and
 * opening a video favourite as a view intent. They also cover deleting a favourite by long press
 * and confirmation, and tapping audio, text and video favourites, which fetch the chapter from the
 * server and start the matching viewer.
 */
package com.solrono;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solrono.Activities.AudioActivity;
import com.solrono.Activities.FavoritosActivity;
import com.solrono.Activities.TextoActivity;
import com.solrono.Activities.VideoActivity;
import com.solrono.Comun.AdaptadorBD;
import com.solrono.Comun.Tarjeta;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FavoritosTest extends PruebaBase {

    /**
     * Set by abrir and read by titulo and the assertions, so each test calls abrir before anything
     * else.
     */
    FavoritosActivity actividad;
    RecyclerView lista;

    // Guarda los favoritos como la app y abre la pantalla hasta ver sus n filas
    void abrir(int n, String... favoritos) throws Exception {
        AdaptadorBD bd = bd();
        // Arguments come in pairs of JSON text and type number: ("{...}", "3") becomes a Tarjeta
        // of type 3. An odd count throws on the last pair.
        for (int i = 0; i < favoritos.length; i += 2)
            bd.insertarFavorito(new Tarjeta(new JSONObject(favoritos[i]), Integer.parseInt(favoritos[i + 1])));
        bd.close();
        actividad = Robolectric.buildActivity(FavoritosActivity.class).setup().get();
        lista = actividad.findViewById(R.id.listaArticulos);
        // n counts children, so an empty store still gives 1: the notice.
        esperar(() -> lista.getChildCount() == n);
    }

    /**
     * Each call opens a new handle, and the caller must close it.
     */
    static AdaptadorBD bd() {
        return new AdaptadorBD(RuntimeEnvironment.getApplication()).open();
    }

    String titulo(int fila) {
        return ((TextView) lista.getChildAt(fila).findViewById(R.id.txtTitulo)).getText().toString();
    }

    @Test
    public void sinFavoritosMuestraSoloElAviso() throws Exception {
        // The single child is the notice TextView itself, not a row layout, so it is cast
        // directly.
        abrir(1);
        assertEquals(actividad.getString(R.string.aviso_favoritos), ((TextView) lista.getChildAt(0)).getText().toString());
    }

    @Test
    public void listaDelMasNuevoYElDeYoutubeSeAbreYSeBorraPorSuIdDeVideo() throws Exception {
        // The type 3 entry is inserted last but shows in row 0, which proves newest-first order.
        abrir(2, "{\"Id\":11,\"Titulo\":\"Capítulo 1: Escuchar\"}", "0",
                "{\"IdVideo\":\"vidCanal03\",\"Titulo\":\"Dinámica 3: La silla vacía\"}", "3");
        assertEquals("Dinámica 3: La silla vacía", titulo(0));
        assertEquals("Capítulo 1: Escuchar", titulo(1));

        lista.getChildAt(0).performClick();
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A video favourite opens straight from its IdVideo in the URI, with no server request.
        assertEquals("vnd.youtube://vidCanal03", intent.getDataString());

        // A long press asks for confirmation, and confirmar presses the positive button. The wait
        // lets the deletion and list refresh finish.
        lista.getChildAt(0).performLongClick();
        confirmar();
        esperar(() -> lista.getChildCount() == 1);
        assertEquals("Capítulo 1: Escuchar", titulo(0));
        AdaptadorBD bd = bd();
        // esFavorito takes the id as text plus the type. The video is matched by IdVideo, and the
        // other entry by its numeric Id written as "11".
        assertFalse(bd.esFavorito("vidCanal03", 3));
        assertTrue(bd.esFavorito("11", 0));
        bd.close();
    }

    @Test
    public void tocarUnFavoritoDeAudioTextoOVideoLoPideAlServidorYAbreSuVisor() throws Exception {
        // Types 0, 1 and 2 are stored in that order and shown newest first. So row 0 is type 2
        // (video), row 1 is type 1 (text) and row 2 is type 0 (audio), matching visores.
        abrir(3, "{\"Id\":11,\"Titulo\":\"Escuchar\"}", "0", "{\"Id\":22,\"Titulo\":\"Confianza\"}", "1",
                "{\"Id\":31,\"Titulo\":\"Presentaciones\"}", "2");
        Class<?>[] visores = {VideoActivity.class, TextoActivity.class, AudioActivity.class};
        // Each triple is the extra name, its expected value and the expected title. The titles are
        // the server's full ones, not the short stored ones such as "Escuchar".
        String[][] extras = {{"urlCapituloVideo", "http://old-server.example/archivos/video.mp4", "Taller 1: Presentaciones"},
                {"productId", "com.solrono.libro3.texto.cap2", "Capítulo 2: Confianza"},
                {"urlCapituloAudio", "http://oldserver.example/archivos/capitulo11.mp4", "Capítulo 1: Escuchar"}};
        // El servidor da Gratis 1, 0 y 1: llega al visor como en ContenidoLibroActivity
        int[] gratis = {1, 0, 1};
        for (int fila = 0; fila < 3; fila++) {
            lista.getChildAt(fila).performClick();
            // peek waits without consuming. get then pops the intent, so the next loop sees only
            // its own launch.
            esperar(() -> shadowOf(actividad).peekNextStartedActivity() != null);
            Intent intent = shadowOf(actividad).getNextStartedActivity();
            assertEquals(visores[fila].getName(), intent.getComponent().getClassName());
            assertEquals(extras[fila][1], intent.getStringExtra(extras[fila][0]));
            assertEquals(gratis[fila], intent.getIntExtra("gratis", -1));
            // tarjetaSeleccionada is static and set by the tap, so its title shows the server's
            // data replaced the stored card.
            assertEquals(extras[fila][2], Tarjeta.tarjetaSeleccionada.getTitulo());
        }
        // Abrirlos no los añade otra vez a la lista
        assertEquals(3, lista.getAdapter().getItemCount());
    }
}
