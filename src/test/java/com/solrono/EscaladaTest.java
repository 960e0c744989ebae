/*
 * Runs the climb screens against the server the base class starts. The list screen loads two
 * entries. Tapping one passes its title, image URL and id to the detail screen. That screen's
 * first tab renders the summary HTML, and its second tab lists examples that open the example
 * viewer. A second test cuts the network and checks that the list screen hides its progress and
 * shows the error toast. Every wait goes through esperar, which idles the main looper until
 * background loads have posted their results.
 */
package com.solrono;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.solrono.Activities.AbridorActivity;
import com.solrono.Activities.DatosEscaladaActivity;
import com.solrono.Activities.EscaladasActivity;
import com.solrono.Fragments.FragmentInfoEscalada;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EscaladaTest extends PruebaBase {

    /**
     * Reads the trimmed text of view id inside the fila-th laid-out child, so fila counts rows on
     * screen, not adapter positions.
     */
    static String texto(RecyclerView lista, int fila, int id) {
        return ((TextView) lista.getChildAt(fila).findViewById(id)).getText().toString().trim();
    }

    @Test
    public void deLaEscaladaASuInformacionYSusEjemplos() {
        EscaladasActivity escaladas = Robolectric.buildActivity(EscaladasActivity.class).setup().get();
        RecyclerView lista = escaladas.findViewById(R.id.lista);
        // Checking at once would see an empty list, because the request runs in the background and
        // binds its rows later.
        esperar(() -> lista.getChildCount() == 2);
        // cambiarOrden pasa la primera escalada del servidor al final
        assertEquals("Escalada del conflicto", texto(lista, 0, R.id.txtTitulo));
        assertEquals("Escalada de la participación", texto(lista, 1, R.id.txtTitulo));

        // After the reorder, row 0 is the entry with id 2, so the extras below must carry that
        // row's data and not the first server entry's.
        lista.getChildAt(0).performClick();
        Intent intent = shadowOf(escaladas).getNextStartedActivity();
        assertEquals(DatosEscaladaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Escalada del conflicto", intent.getStringExtra("titulo"));
        assertEquals("http://servidor.example/archivos/portada.png", intent.getStringExtra("urlImagen"));
        // The default of 0 makes a missing extra fail instead of matching.
        assertEquals(2, intent.getIntExtra("idEscalada", 0));

        DatosEscaladaActivity datos = Robolectric.buildActivity(DatosEscaladaActivity.class, intent).setup().get();
        // Kept so that, after the tab switch, the wait can tell when the container holds a
        // different fragment.
        Fragment info = datos.getSupportFragmentManager().findFragmentById(R.id.contenedorFragment);
        assertTrue(info instanceof FragmentInfoEscalada);
        WebView web = info.getView().findViewById(R.id.resumenWebview);
        assertEquals("<p>Cómo crece un <b>conflicto</b>.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        ((AHBottomNavigation) datos.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        // Waiting for another fragment covers a fragment commit that is posted rather than run at
        // once.
        esperar(() -> datos.getSupportFragmentManager().findFragmentById(R.id.contenedorFragment) != info);
        RecyclerView ejemplos = datos.getSupportFragmentManager().findFragmentById(R.id.contenedorFragment)
                .getView().findViewById(R.id.lista);
        esperar(() -> ejemplos.getChildCount() > 0);
        // Checking the adapter count as well as the rows catches extra items that were never laid
        // out.
        assertEquals(2, ejemplos.getAdapter().getItemCount());
        assertEquals("Una discusión en el recreo.", texto(ejemplos, 0, R.id.descripcion));
        assertEquals("Un desacuerdo en el trabajo.", texto(ejemplos, 1, R.id.descripcion));

        // The example keeps its parent's idEscalada of 2, and the opened viewer must show this
        // row's description.
        ejemplos.getChildAt(1).performClick();
        intent = shadowOf(datos).getNextStartedActivity();
        assertEquals(AbridorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("idEscalada", 0));
        AbridorActivity abridor = Robolectric.buildActivity(AbridorActivity.class, intent).setup().get();
        assertEquals("Un desacuerdo en el trabajo.",
                ((TextView) abridor.findViewById(R.id.descripcion)).getText().toString().trim());
    }

    @Test
    public void sinRedQuitaElProgresoYAvisa() throws Exception {
        // With the proxy on a closed port the list request fails, so the wait ends on the toast
        // before the progress and error text are checked.
        sinRed(() -> {
            EscaladasActivity escaladas = Robolectric.buildActivity(EscaladasActivity.class).setup().get();
            esperar(() -> ShadowToast.shownToastCount() > 0);
            avisoDeError(escaladas.findViewById(R.id.progreso));
        });
    }
}
