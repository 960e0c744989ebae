/*
 * Shows one audio chapter. Unless the chapter is free, or the chapter or its whole work is among
 * the owned purchases, a WebView tells the user to buy it. Otherwise a cover image and a button
 * that opens VerVideoActivity appear. onCreateView runs the ownership check, which may set
 * libroAdquirido, and then enviarDatosCompra, which picks a purchase token from that flag and
 * sends it to a SOAP service on a background task. The URL in the reply replaces the static
 * urlCapituloAudio, which the button reads. newInstance shares the chapter URL, the image URL and
 * the billing processor through static fields.
 */
package com.solrono.Fragments.Audio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.bumptech.glide.Glide;
import com.solrono.Activities.AudioActivity;
import com.solrono.Activities.VerVideoActivity;
import com.solrono.R;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CapituloAudioFragment extends Fragment {

    // Datos
    public static String urlCapituloAudio;
    public static String urlImagenVideo;
    AudioActivity activity;
    WebView resumenWebview;
    Button btnFragmentoVideo;
    ImageView imagenVideoFragmento;
    public static BillingProcessor bp;
    /**
     * Set only by comprobarCompra, when the owned item that matched is the whole work rather than
     * the chapter. enviarDatosCompra reads it to choose which purchase token to send.
     */
    Boolean libroAdquirido = false;

    public CapituloAudioFragment() { }

    /**
     * Every value set here but the activity goes into a static field, so all instances read what
     * the latest call passed. The fragment itself carries no arguments.
     */
    public static CapituloAudioFragment newInstance(AudioActivity activity, String urlCapitulo, String urlImagen, BillingProcessor bp) {
        CapituloAudioFragment fragment = new CapituloAudioFragment();
        fragment.activity = activity;
        urlCapituloAudio = urlCapitulo;
        urlImagenVideo = urlImagen;
        CapituloAudioFragment.bp = bp;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // La actividad que lo muestra, también cuando el sistema recrea el fragmento
        activity = (AudioActivity) getActivity();
    }

    // Carga el layout del fragmento
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_capitulo_audio, container, false);

        imagenVideoFragmento = (ImageView) view.findViewById(R.id.imagenVideoFragmento);
        btnFragmentoVideo = (Button) view.findViewById(R.id.verVideoFragmento);
        resumenWebview = (WebView) view.findViewById(R.id.resumenWebview);

        // Pasamos un texto por defecto al webview
        resumenWebview.getSettings().setJavaScriptEnabled(true);
        resumenWebview.getSettings().setAppCacheEnabled(true);
        resumenWebview.setWebChromeClient(new WebChromeClient());
        resumenWebview.setHorizontalScrollBarEnabled(false);
        // The notice is loaded before the purchase check. The else branch below hides the WebView,
        // so the notice stays visible only in the locked case.
        resumenWebview.loadDataWithBaseURL("", "<center><strong>Aún no has adquirido este capítulo. Puedes adquirirlo a través del botón situado en la parte inferior.</strong></center>", "text/html", "UTF-8", null);


        // Cuando se hace click en el boton de ver video
        btnFragmentoVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, VerVideoActivity.class);
                // urlCapituloAudio is read at click time. A click before the background task
                // returns opens the URL passed to newInstance, and a later click opens the one
                // from the service.
                i.putExtra("urlVideo", urlCapituloAudio);
                startActivity(i);
            }
        });

        // Compruebo si el audio esta comprado
        if(!comprobarCompra() && activity.gratis == 0) {
            // Si no lo esta no mostramos los componentes
            imagenVideoFragmento.setVisibility(View.GONE);
            btnFragmentoVideo.setVisibility(View.GONE);
        } else {
            // Si lo esta rellenamos los componentes con la imagen del video
            Glide.with(activity).load(urlImagenVideo).into(imagenVideoFragmento);
            resumenWebview.setVisibility(View.GONE);
            activity.rfaBtn.setVisibility(View.GONE);
            // Must come after comprobarCompra, which is the left operand of the condition above
            // and so always runs first, because this call reads the libroAdquirido flag it sets.
            enviarDatosCompra();
        }

        return view;
    }

    // Compruebo si el audio esta comprado.
    private boolean comprobarCompra() {
        // Without a billing processor nothing counts as owned, so the view stays locked unless
        // gratis is non-zero.
        if(bp == null) return false;

        // Obtengo la lista owneditem
        List<String> listaComprados = bp.listOwnedProducts();

        // Obtengo mi capitulo completo
        String productoCompleto = obtenerObraCompleta();

        // Compruebo si esta comprado
        for(int i = 0; i < listaComprados.size(); i++) {
            // For each owned id, the chapter id is tested before the whole-work id, and the first
            // match ends the loop. If productId has fewer than three dots, both ids are equal, so
            // the chapter branch wins and libroAdquirido stays false.
            if(listaComprados.get(i).equals(activity.productId))
                return true;
            else if(listaComprados.get(i).equals(productoCompleto)) {
                libroAdquirido = true;
                return true;
            }
        }

        return false;
    }

    // Enviar datos para obtener el video del capitulo comprado.
    private void enviarDatosCompra() {

        ObtenerContenidoPago obtenerContenidoPago = new ObtenerContenidoPago();

        // Sets IdCompra to one of three values: the literal Gratis for a free chapter, the token
        // of the chapter purchase, or the token of the whole-work purchase. Only the last case
        // also fills obraCompleta with the whole-work id. Each call passes the method name
        // followed by three name/value pairs.
        if(activity.gratis == 1)
            obtenerContenidoPago.execute("obtenerAudioPago", "productId", activity.productId, "IdCompra", "Gratis", "obraCompleta", "");
        else if(!libroAdquirido)
            obtenerContenidoPago.execute("obtenerAudioPago", "productId", activity.productId, "IdCompra", bp.getPurchaseTransactionDetails(activity.productId).purchaseToken, "obraCompleta", "");
        else
            obtenerContenidoPago.execute("obtenerAudioPago", "productId", activity.productId, "IdCompra", bp.getPurchaseTransactionDetails(obtenerObraCompleta()).purchaseToken, "obraCompleta", obtenerObraCompleta());

    }

    // Obtener el producto completo: el productId hasta el tercer punto
    private String obtenerObraCompleta() {

        // Copies productId up to, but not including, its third dot. For example, a.b.c.d gives
        // a.b.c: the first and second dots are appended, and the third stops the loop. With fewer
        // than three dots the whole id comes back, and an empty id gives an empty string.
        StringBuilder sb = new StringBuilder();
        int contador = 0;

        for(int i = 0; i < activity.productId.length(); i++) {

            char siguiente = activity.productId.charAt(i);

            if(siguiente == '.') {
                ++contador;

                if(contador == 3)
                    break;

                sb.append(siguiente);
            } else {
                sb.append(siguiente);
            }

        }

        return sb.toString();
    }

    // Obteniendo el contenido de pago
    public class ObtenerContenidoPago extends AsyncTask<String, Integer, String> {

        // Namespace
        final String NAMESPACE = "http://appserver.example/App/Comunicaciones/";

        //Host
        final String URL = "https://appserver.example/App/Comunicaciones/comunicacion.php";

        public ObtenerContenidoPago() { }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] names the SOAP method, and the remaining entries must come in name/value
            // pairs. The loop steps by two, so an odd number of remaining entries would read past
            // the end. The call from enviarDatosCompra adds productId, IdCompra and obraCompleta.
            SoapObject request = new SoapObject(NAMESPACE, params[0]);

            for (int i = 1; i < params.length; i+=2) {
                request.addProperty(params[i], params[i+1]);
            }

            // Para serializar la informacion
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            // Creando conexion
            HttpTransportSE transporte = new HttpTransportSE(URL);

            // Haciendo invocacion al servicio
            String resultado = null;
            try {
                // The SOAP action joins the namespace, the script name and the method name.
                transporte.call(NAMESPACE + "comunicacion.php/" + params[0], envelope);
                resultado = envelope.getResponse().toString();

                if(resultado != null) {
                    resultado.equals("0");
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
            }

            // Null when the call or the parsing throws; otherwise the string form of the response.
            return resultado;
        }

        @Override
        protected void onPostExecute(String respuesta) {
            super.onPostExecute(respuesta);

            // Manejamos la tupla
            try {
                // Expects a JSON object with a UrlCapituloAudio key. Before the URL is stored, a
                // plain text replace rewrites one server host name in it to another.
                JSONObject tabla = new JSONObject(respuesta);
                urlCapituloAudio = tabla.getString("UrlCapituloAudio").replace("oldserver.example", "appserver.example");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "Ha habido un error obteniendo los datos, contacta con nosotros", Toast.LENGTH_SHORT).show();
                // Reached when the reply is not a JSON object with that key. The toast is shown,
                // and the chapter id and the token of its chapter purchase are handed to
                // almacenarCompra on the host activity.
                activity.almacenarCompra(activity.productId, bp.getPurchaseTransactionDetails(activity.productId).purchaseToken);
            }
        }
    }
}
