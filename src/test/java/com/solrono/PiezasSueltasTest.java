/*
 * Exercises three pieces on their own, each in a bare activity or as plain objects rather than
 * through the app's screens. The first is the article list adapter bound to the static
 * Articulo.ARTICULOS list. The second is the array adapter AdaptadorLista with its fixed row. The
 * third is the custom tabs service connection, which must forward connect and disconnect to its
 * callback and do nothing without one.
 */
package com.solrono;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Binder;
import android.support.customtabs.CustomTabsClient;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrono.Adaptadores.AdaptadorLista;
import com.solrono.Adaptadores.AdaptadorListadoArticulos;
import com.solrono.ChromeCustomTab.ServiceConnection;
import com.solrono.ChromeCustomTab.ServiceConnectionCallback;
import com.solrono.Comun.Articulo;
import com.solrono.Comun.Tarjeta;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

// Piezas que la app aún no usa (trabajo 10)
public class PiezasSueltasTest extends PruebaBase {

    @Test
    public void listadoDeArticulosMuestraTitulosYAvisaLaPosicionTocada() {
        Activity actividad = Robolectric.buildActivity(Activity.class).setup().get();
        // ARTICULOS is static and shared, so it is cleared before this test and again after it.
        Articulo.ARTICULOS.clear();
        Articulo.ARTICULOS.add(new Articulo("Primero", "http://legacy.example/a.png", "http://legacy.example/1"));
        Articulo.ARTICULOS.add(new Articulo("Segundo", "http://legacy.example/b.png", "http://legacy.example/2"));
        // The getters return the URLs with a different host than the constructor was given, so the
        // stored form is checked, not the input.
        assertEquals("http://site.example/b.png", Articulo.ARTICULOS.get(1).getUrlImagen());
        assertEquals("http://site.example/2", Articulo.ARTICULOS.get(1).getLink());

        RecyclerView lista = new RecyclerView(actividad);
        lista.setLayoutManager(new LinearLayoutManager(actividad));
        AdaptadorListadoArticulos adaptador = new AdaptadorListadoArticulos(actividad);
        List<Integer> tocadas = new ArrayList<>();
        // The listener gets the adapter position, so tapping child 1 must record exactly [1].
        adaptador.setOnItemClickListener((item, posicion) -> tocadas.add(posicion));
        lista.setAdapter(adaptador);
        actividad.setContentView(lista);
        // Rows are laid out only after setContentView, so the test waits for both before reading
        // them.
        esperar(() -> lista.getChildCount() == 2);
        assertEquals("Segundo", ((TextView) lista.getChildAt(1).findViewById(R.id.txtTitulo)).getText().toString());
        lista.getChildAt(1).performClick();
        assertEquals(List.of(1), tocadas);
        // Leaves the shared list empty for any later test.
        Articulo.ARTICULOS.clear();
    }

    @Test
    public void adaptadorListaPintaSuFilaFijaYCuentaLaLista() {
        Activity actividad = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Tarjeta> tarjetas = new ArrayList<>();
        tarjetas.add(new Tarjeta());
        // The row does not depend on the Tarjeta's data: a blank card still yields a fixed title
        // and an image.
        AdaptadorLista adaptador = new AdaptadorLista(actividad, 0, tarjetas);
        View fila = adaptador.getView(0, null, new LinearLayout(actividad));
        // The whole fixed text is compared exactly, including its repetition.
        assertEquals("AudiolibroLa clave del éxito - AudiolibroLa clave del éxito - Audiolibro",
                ((TextView) fila.findViewById(R.id.txtTitulo)).getText().toString());
        assertNotNull(((ImageView) fila.findViewById(R.id.imagenNoticia)).getDrawable());
        // getCount follows the backing list, so an item added after construction raises the count
        // to 2 without any notify call.
        tarjetas.add(new Tarjeta());
        assertEquals(2, adaptador.getCount());
    }

    @Test
    public void conexionDeCustomTabsPasaLosAvisosASuCallback() {
        List<String> avisos = new ArrayList<>();
        // Records each call as text, so both the order and the non-null client can be compared in
        // one assertion.
        ServiceConnectionCallback callback = new ServiceConnectionCallback() {
            public void onServiceConnected(CustomTabsClient cliente) { avisos.add("conectado " + (cliente != null)); }
            public void onServiceDisconnected() { avisos.add("desconectado"); }
        };
        ComponentName nombre = new ComponentName("com.android.chrome", "X");
        ServiceConnection conexion = new ServiceConnection(callback);
        // Any Binder is enough for the connection to hand its callback a non-null client.
        conexion.onServiceConnected(nombre, new Binder());
        conexion.onServiceDisconnected(nombre);
        assertEquals(List.of("conectado true", "desconectado"), avisos);
        // Sin callback no hace nada
        ServiceConnection sinCallback = new ServiceConnection(null);
        sinCallback.onServiceConnected(nombre, new Binder());
        sinCallback.onServiceDisconnected(nombre);
    }
}
