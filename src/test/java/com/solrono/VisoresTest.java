/*
 * Tests the chapter viewers for audio, text and video. abrirVisor opens a book through
 * ContenidoLibroTest's helpers, taps a row and builds the viewer from the intent that tap started.
 * enPagina then finds views inside the viewer's fragment pages by class-name prefix. The cases
 * cover a free chapter playing the server URL, rotation keeping the pages, and a paid chapter
 * staying locked. They also cover a bought chapter unlocking through a proxied billing service
 * that stores its purchase token, a free text chapter downloaded as a PDF and rendered, and the
 * PDF reader closing when the file is missing.
 */
package com.solrono;

import static com.solrono.ContenidoLibroTest.abrirLibro;
import static com.solrono.ContenidoLibroTest.tocar;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.android.vending.billing.IInAppBillingService;
import com.solrono.Activities.AudioActivity;
import com.solrono.Activities.LeerPdfActivity;
import com.solrono.Activities.TextoActivity;
import com.solrono.Activities.VerVideoActivity;
import com.solrono.Activities.VideoActivity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class VisoresTest extends PruebaBase {

    // Abre el visor de la fila tocada en el libro. Las tareas corren en el hilo principal, así que
    // la petición del capítulo ya ha terminado al volver.
    static AppCompatActivity abrirVisor(Class<? extends AppCompatActivity> clase, int categoria, String libro, int fila) {
        // The class check fails early if the tapped row opens a different viewer.
        Intent intent = tocar(abrirLibro(categoria, libro), fila);
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        // Every AsyncTask executed after this runs at once on the calling thread, not on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppCompatActivity visor = Robolectric.buildActivity(clase, intent).setup().get();
        // An always-true condition makes esperar idle the main looper once, which runs whatever
        // the finished tasks posted.
        esperar(() -> true);
        return visor;
    }

    // Vista de la página del fragmento (Fragmento*) o del capítulo (Capitulo*)
    static View enPagina(AppCompatActivity visor, String pagina, int id) {
        // The first fragment whose simple name starts with pagina and that has a view wins. With
        // none it returns null, so the caller's getVisibility throws.
        for (Fragment f : visor.getSupportFragmentManager().getFragments())
            if (f.getClass().getSimpleName().startsWith(pagina) && f.getView() != null) return f.getView().findViewById(id);
        return null;
    }

    @Test
    public void capituloGratisDeAudioYVideoSeReproduceConLaUrlDelServidor() {
        // Each case is the viewer class, category index, book id, expected summary HTML and
        // expected video URL. Row 0 of each book is its free chapter.
        Object[][] casos = {{AudioActivity.class, 0, "1", "<p>Cómo <b>escuchar</b> al grupo.</p>", "http://appserver.example/archivos/capitulo11.mp4"},
                {VideoActivity.class, 2, "5", "<p>Un taller de presentaciones.</p>", "http://app-server.example/archivos/video.mp4"}};
        for (Object[] c : casos) {
            AppCompatActivity visor = abrirVisor((Class<AppCompatActivity>) c[0], (int) c[1], (String) c[2], 0);
            WebView resumen = (WebView) enPagina(visor, "Fragmento", R.id.resumenWebview);
            assertEquals(c[3], shadowOf(resumen).getLastLoadDataWithBaseURL().data);
            // A visible play button and a hidden buy button mark a chapter the user may open.
            assertEquals(View.VISIBLE, enPagina(visor, "Capitulo", R.id.verVideoFragmento).getVisibility());
            assertEquals(View.GONE, visor.findViewById(R.id.rfaBtn).getVisibility());
            // Sin aviso de error: el servidor dio la URL, con su host antiguo ya cambiado
            assertNull(ShadowToast.getTextOfLatestToast());

            // Play starts VerVideoActivity with the URL, and building that activity shows its
            // VideoView receives the same URI.
            enPagina(visor, "Capitulo", R.id.verVideoFragmento).performClick();
            Intent i = shadowOf(visor).getNextStartedActivity();
            assertEquals(c[4], i.getStringExtra("urlVideo"));
            VerVideoActivity video = Robolectric.buildActivity(VerVideoActivity.class, i).setup().get();
            assertEquals(c[4], shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString());
        }
    }

    @Test
    public void girarElVisorConservaSusPaginas() {
        // Each case is the viewer, category and book, and row 0 is opened in each.
        Object[][] casos = {{AudioActivity.class, 0, "1"}, {TextoActivity.class, 1, "3"}, {VideoActivity.class, 2, "5"}};
        for (Object[] c : casos) {
            Intent intent = tocar(abrirLibro((int) c[1], (String) c[2]), 0);
            ActivityController<AppCompatActivity> controlador = Robolectric.buildActivity((Class<AppCompatActivity>) c[0], intent).setup();
            // recreate destroys the activity and rebuilds it from saved state, as a rotation does.
            // The pages must still show the summary and the unlocked state.
            controlador.recreate();
            AppCompatActivity visor = controlador.get();
            esperar(() -> true);
            WebView resumen = (WebView) enPagina(visor, "Fragmento", R.id.resumenWebview);
            // The summary must equal the Resumen extra of the original intent, so it survives the
            // rebuild.
            assertEquals(intent.getStringExtra("Resumen"), shadowOf(resumen).getLastLoadDataWithBaseURL().data);
            assertEquals(View.VISIBLE, enPagina(visor, "Capitulo", R.id.verVideoFragmento).getVisibility());
            assertEquals(View.GONE, visor.findViewById(R.id.rfaBtn).getVisibility());
        }
    }

    @Test
    public void capituloDePagoQuedaBloqueado() {
        // Row 1 of book 3 is paid and unbought. The play button and image hide, only the summary
        // shows, and the buy button appears.
        AppCompatActivity visor = abrirVisor(TextoActivity.class, 1, "3", 1);
        assertEquals(View.GONE, enPagina(visor, "Capitulo", R.id.verVideoFragmento).getVisibility());
        assertEquals(View.GONE, enPagina(visor, "Capitulo", R.id.imagenVideoFragmento).getVisibility());
        assertEquals(View.VISIBLE, enPagina(visor, "Capitulo", R.id.resumenWebview).getVisibility());
        assertEquals(View.VISIBLE, visor.findViewById(R.id.rfaBtn).getVisibility());
    }

    @Test
    public void capituloCompradoSeAbreYGuardaLaCompraQueElServidorRechaza() {
        // Google Play de prueba: el capítulo de pago consta como comprado
        String producto = "com.solrono.libro5.video.cap2";
        // The proxy implements the billing interface. getPurchases returns one in-app purchase of
        // producto with token "ficha" and one signature, and empty lists for any other type. Every
        // other method returns 0 when it returns int and null otherwise.
        IInterface servicio = (IInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IInAppBillingService.class},
                (p, m, a) -> {
                    if (!m.getName().equals("getPurchases")) return m.getReturnType() == int.class ? 0 : null;
                    boolean inapp = "inapp".equals(a[2]);
                    Bundle b = new Bundle();
                    b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(inapp ? Arrays.asList("{\"productId\":\"" + producto + "\",\"purchaseToken\":\"ficha\"}") : Arrays.asList()));
                    b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(inapp ? Arrays.asList("firma") : Arrays.asList()));
                    return b;
                });
        // Binding the billing intent connects to this Binder. queryLocalInterface returns the
        // proxy, so the app calls it directly.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Pagos"), new Binder() {
                    @Override
                    public IInterface queryLocalInterface(String descriptor) {
                        return servicio;
                    }
                });
        AppCompatActivity visor = abrirVisor(VideoActivity.class, 2, "5", 1);
        // The purchase check finishes after setup, so the test waits for the play button rather
        // than asserting at once.
        esperar(() -> enPagina(visor, "Capitulo", R.id.verVideoFragmento).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, visor.findViewById(R.id.rfaBtn).getVisibility());
        // The server rejects the purchase, so the error toast shows. The token is still saved
        // under the product id in the "compras" preferences.
        assertEquals("Ha habido un error obteniendo los datos, contacta con nosotros", ShadowToast.getTextOfLatestToast());
        assertEquals("ficha", visor.getSharedPreferences("compras", Context.MODE_PRIVATE).getString(producto, null));
    }

    @Test
    public void capituloGratisDeTextoDescargaElPdfYLoMuestra() {
        AppCompatActivity visor = abrirVisor(TextoActivity.class, 1, "3", 0);
        // Play on a text chapter downloads the PDF in the background before starting the reader,
        // hence the wait for a started activity.
        enPagina(visor, "Capitulo", R.id.verVideoFragmento).performClick();
        esperar(() -> shadowOf(visor).peekNextStartedActivity() != null);
        Intent i = shadowOf(visor).getNextStartedActivity();
        // The name extra is the product id with a leading slash and a .pdf suffix, and the file
        // lands in the external files directory.
        assertEquals("/com.solrono.libro3.texto.cap1.pdf", i.getStringExtra("nombre"));
        assertTrue(new File(visor.getExternalFilesDir(""), "com.solrono.libro3.texto.cap1.pdf").isFile());
        LeerPdfActivity pdf = Robolectric.buildActivity(LeerPdfActivity.class, i).setup().get();
        LinearLayout paginas = pdf.findViewById(R.id.paginas);
        // The downloaded PDF has one page, rendered as one ImageView with a drawable.
        assertEquals(1, paginas.getChildCount());
        assertNotNull(((ImageView) paginas.getChildAt(0)).getDrawable());
    }

    @Test
    public void pdfAusenteAvisaYSeCierra() {
        // A name with no file behind it: the reader must show its PDF error and finish.
        LeerPdfActivity pdf = Robolectric.buildActivity(LeerPdfActivity.class,
                new Intent().putExtra("nombre", "/no.pdf")).setup().get();
        assertEquals(pdf.getString(R.string.pdf_error), ShadowToast.getTextOfLatestToast());
        assertTrue(pdf.isFinishing());
    }
}
