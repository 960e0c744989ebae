/*
 * Checks navigation from the start screen and from the categories menu. Six buttons each start
 * their section, and the four category buttons open CategoriasActivity on the tab matching their
 * index. The menu opens the about screen and the tutorial dialog. It also opens the contact email
 * flow, checked both with and without a mail app that can take a mailto intent.
 */
package com.solrono;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solrono.Activities.AcercaActivity;
import com.solrono.Activities.CategoriasActivity;
import com.solrono.Activities.EscaladasActivity;
import com.solrono.Activities.FavoritosActivity;
import com.solrono.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Trabajos 1 y 4: la pantalla de inicio y el menú de las categorías
public class InicioTest extends PruebaBase {

    @Test
    public void cadaBotonAbreSuSeccionYCategoriasSuPestana() {
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
        // botones[i] pairs with destinos[i], and for the first four, i is also the expected pager
        // tab.
        int[] botones = {R.id.btnAudio, R.id.btnLibro, R.id.btnVideo, R.id.btnYoutube, R.id.btnEscalada, R.id.btnFavoritos};
        Class<?>[] destinos = {CategoriasActivity.class, CategoriasActivity.class, CategoriasActivity.class,
                CategoriasActivity.class, EscaladasActivity.class, FavoritosActivity.class};
        for (int i = 0; i < botones.length; i++) {
            inicio.findViewById(botones[i]).performClick();
            // getNextStartedActivity pops the intent, so each iteration reads only its own
            // button's launch.
            Intent intent = shadowOf(inicio).getNextStartedActivity();
            assertEquals(destinos[i].getName(), intent.getComponent().getClassName());
            // Only category buttons carry a tab. Replaying the intent into a new
            // CategoriasActivity reveals the pager position: btnVideo, at i = 2, must land on tab
            // 2.
            if (i < 4) {
                CategoriasActivity categorias = Robolectric.buildActivity(CategoriasActivity.class, intent).setup().get();
                assertEquals(i, ((ViewPager) categorias.findViewById(R.id.pager)).getCurrentItem());
            }
        }
    }

    @Test
    public void menuAbreAcercaTutorialYContacto() {
        // Built without an intent, so it opens on its default tab. Only its menu is used here.
        CategoriasActivity categorias = Robolectric.buildActivity(CategoriasActivity.class).setup().get();
        ShadowActivity sombra = shadowOf(categorias);
        sombra.clickMenuItem(R.id.acerca_de);
        assertEquals(AcercaActivity.class.getName(), sombra.getNextStartedActivity().getComponent().getClassName());

        sombra.clickMenuItem(R.id.tutorial);
        // The tutorial text is read from the latest dialog's standard message view.
        TextView texto = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(categorias.getString(R.string.tutorial_texto), texto.getText().toString());

        // Sin cliente de correo, el aviso (checkActivities: startActivity falla si nada abre el intent)
        shadowOf(categorias.getApplication()).checkActivities(true);
        // With activity checking on and no handler for SENDTO, starting the mail intent fails, and
        // the app shows this toast.
        sombra.clickMenuItem(R.id.contacto);
        assertEquals("No se ha encontrado ningun cliente de email", ShadowToast.getTextOfLatestToast());

        // Con uno, el selector de clientes de email con la dirección de soporte
        shadowOf(categorias.getApplication()).checkActivities(false);
        // Registering a resolve info for a mailto SENDTO intent gives the package manager a
        // handler once checking is off.
        ResolveInfo cliente = new ResolveInfo();
        cliente.activityInfo = new ActivityInfo();
        cliente.activityInfo.packageName = cliente.activityInfo.name = "correo";
        shadowOf(categorias.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), cliente);
        sombra.clickMenuItem(R.id.contacto);
        // The app wraps the mail intent in a chooser, and the inner intent travels in
        // EXTRA_INTENT.
        Intent selector = sombra.getNextStartedActivity();
        Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        assertEquals(Intent.ACTION_SENDTO, correo.getAction());
        assertEquals("mailto:", correo.getDataString());
        // EXTRA_EMAIL is a string array, and only its first entry is checked.
        assertEquals("soporte@correo.example", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
