/*
 * Shows one video chapter. If the chapter or its whole work was bought, or the content is free, it
 * shows a cover image and a play button; otherwise it shows an HTML notice asking the user to buy
 * it. onCreateView first calls comprobarCompra, which scans the BillingProcessor's owned products
 * and sets libroAdquirido. Only then does it call enviarDatosCompra, which picks a purchase token
 * from that flag and starts ObtenerContenidoPago. That task sends a SOAP request and, when the
 * reply arrives, overwrites the static urlCapituloVideo that the play button reads on click. The
 * URL, image and BillingProcessor are static, so every instance shares them and the latest
 * newInstance call wins.
 */
package com.solrono.Fragments.Video;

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
import com.solrono.Activities.VerVideoActivity;
import com.solrono.Activities.VideoActivity;
import com.solrono.R;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CapituloVideoFragment extends Fragment {
    Button btnFragmentoVideo;
    ImageView imagenVideoFragmento;
    WebView resumenWebview;

    VideoActivity activity;
    public static String urlCapituloVideo;
    public static String urlImagenVideo;
    /**
     * Used by comprobarCompra and enviarDatosCompra; when it is null, comprobarCompra reports no
     * purchase.
     */
    public static BillingProcessor bp;

    /**
     * True only when the owned product that matched is the whole-work id rather than the chapter's
     * id; enviarDatosCompra reads it to choose which token to send, so it is meaningful only after
     * comprobarCompra has run.
     */
    Boolean libroAdquirido = false;


    /**
     * Stores the activity on the new instance and writes the other three arguments into static
     * fields, replacing the values set by any earlier call.
     */
    public static CapituloVideoFragment newInstance(VideoActivity activity, String urlCapituloVideo, String urlImagenVideo, BillingProcessor bp) {
        CapituloVideoFragment fragment = new CapituloVideoFragment();

        fragment.activity = activity;
        CapituloVideoFragment.urlCapituloVideo = urlCapituloVideo;
        CapituloVideoFragment.urlImagenVideo = urlImagenVideo;
        CapituloVideoFragment.bp = bp;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // La actividad que lo muestra, también cuando el sistema recrea el fragmento
        activity = (VideoActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_capitulo_video, container, false);

        btnFragmentoVideo = (Button) rootView.findViewById(R.id.verVideoFragmento);
        imagenVideoFragmento = (ImageView) rootView.findViewById(R.id.imagenVideoFragmento);
        resumenWebview = (WebView) rootView.findViewById(R.id.resumenWebview);

        /** Activamos JavaScrip y las caches **/
        resumenWebview.getSettings().setJavaScriptEnabled(true);
        resumenWebview.getSettings().setAppCacheEnabled(true);
        /** Creamos el web chrome client **/
        resumenWebview.setWebChromeClient(new WebChromeClient());
        /** Entre otros pondremos el scrollbar horizontal como no visible **/
        resumenWebview.setHorizontalScrollBarEnabled(false);
        /** Cargamos el contenido html dentro del object **/
        resumenWebview.loadDataWithBaseURL("", "<center><strong>Aún no has adquirido este capítulo. Puedes adquirirlo a través del botón situado en la parte inferior.</strong></center>", "text/html", "UTF-8", null);


        // The listener reads urlCapituloVideo at click time, so once ObtenerContenidoPago has
        // finished it opens the URL returned by the server instead of the one given to
        // newInstance.
        btnFragmentoVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VerVideoActivity.class);
                intent.putExtra("urlVideo", urlCapituloVideo);
                startActivity(intent);
            }
        });

        /*** Si se ha comprado el capítulo o la obra completa, o no es de pago, se muestra el vídeo
         * y se piden sus datos; en otro caso solo se muestra el aviso de compra
         * ***/


        if(comprobarCompra() || activity.gratis != 0) {
            Glide.with(activity).load(urlImagenVideo).into(imagenVideoFragmento);
            resumenWebview.setVisibility(View.GONE);
            // rfaBtn belongs to the activity and is hidden once the content is available.
            activity.rfaBtn.setVisibility(View.GONE);

            enviarDatosCompra();
        }else{
            imagenVideoFragmento.setVisibility(View.GONE);
            btnFragmentoVideo.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Returns true on the first owned product that equals either the chapter's productId or the
     * whole-work id from obtenerObraCompleta, and the first match in list order decides whether
     * libroAdquirido is set; with a null bp or no owned products it returns false.
     */
    private boolean comprobarCompra() {
        boolean resultado =false;
        if (bp != null) {
            List<String> lectura = bp.listOwnedProducts();
            String obraCompleta = obtenerObraCompleta();

            for (int i = 0; i < lectura.size(); i++) {
                if (lectura.get(i).equals(activity.productId)) {
                    resultado = true;
                    break;
                }
                else if (lectura.get(i).equals(obraCompleta)) {
                    libroAdquirido = true;
                    resultado = true;
                    break;
                }
            }
        }

        return resultado;
    }

    private void enviarDatosCompra() {
        ObtenerContenidoPago asynctask = new ObtenerContenidoPago();



        // Three cases: gratis equal to 1 sends the literal "Gratis" as IdCompra; a chapter bought
        // on its own sends its own purchase token and an empty obraCompleta; otherwise the
        // whole-work purchase token is sent together with the whole-work id.
        if (activity.gratis == 1) {
            asynctask.execute("obtenerVideoPago", "productId", activity.productId, "IdCompra", "Gratis", "obraCompleta", "");
        }
        else if(!libroAdquirido) {
            asynctask.execute("obtenerVideoPago", "productId", activity.productId, "IdCompra", bp.getPurchaseTransactionDetails(activity.productId).purchaseToken, "obraCompleta", "");
        }
        else{
            asynctask.execute("obtenerVideoPago", "productId", activity.productId, "IdCompra", bp.getPurchaseTransactionDetails(obtenerObraCompleta()).purchaseToken, "obraCompleta", obtenerObraCompleta());
        }
    }

    // Devuelve el productId hasta antes de su tercer punto
    private String obtenerObraCompleta() {
        String productId = activity.productId;

        String obraCompleta = "";

        // For a productId of x.y.z.w the loop copies x.y.z and stops at the third dot; an id with
        // fewer than three dots is copied whole, and an empty id gives an empty string.
        int contador=0;
        for(int i=0; i<productId.length();i++){
            char caracter = productId.charAt(i);

            if(caracter=='.') {
                contador++;

                if(contador==3){
                    break;
                }
                else obraCompleta += caracter;
            }
            else obraCompleta += caracter;
        }


        return obraCompleta;
    }




    /**
     * doInBackground makes the SOAP call off the main thread, and onPostExecute applies the JSON
     * reply on the main thread.
     */
    public class ObtenerContenidoPago extends AsyncTask<String, Integer, String> {
        final String NAMESPACE = "http://app-server.example/App/Comunicaciones/";        // namespace (por defecto, así)
        final String URL = "http://app-server.example/App/Comunicaciones/comunicacion.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {
            String resultXML = null;

            // Contrucción del mensaje
            SoapObject request = new SoapObject(NAMESPACE, params[0]);

            // params[0] is the remote method name and the remaining entries must come in
            // name/value pairs, so ("obtenerVideoPago", "productId", id, "IdCompra", token,
            // "obraCompleta", "") adds three properties.
            for (int j = 1; j < params.length; j += 2) {
                request.addProperty(params[j], params[j + 1]);
            }

            // Creación del objeto que lleva el mensaje
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // Puesta las propiedades del mensaje en dicho envelope
            envelope.setOutputSoapObject(request);

            // Creamos un objeto transporte para llevar mensaje a su destino
            HttpTransportSE transporte = new HttpTransportSE(URL);


            // For obtenerVideoPago this gives NAMESPACE followed by
            // comunicacion.php/obtenerVideoPago.
            String SOAP_ACTION = NAMESPACE + "comunicacion.php/" + params[0];
            // Enviamos el mensaje y "resibimos" respuesta

            try {

                transporte.call(SOAP_ACTION, envelope);

                // The string form of the response is returned as is; when the call throws,
                // resultXML stays null and onPostExecute receives null.
                resultXML = envelope.getResponse().toString();

                if (resultXML != null) {
                    resultXML.equals("0");
                }
            } catch (IOException e1) {

                e1.printStackTrace();
            } catch (XmlPullParserException e) {
            }

            return resultXML;
        }

        @Override
        protected void onPostExecute(String resultXML) {
            super.onPostExecute(resultXML);

            try{

                // The reply is expected to be a JSON object with a UrlCapituloVideo string, and
                // the host in that URL is replaced before it is stored.
                JSONObject jsonObject = new JSONObject(resultXML);

                urlCapituloVideo = jsonObject.getString("UrlCapituloVideo");
                urlCapituloVideo = urlCapituloVideo.replace("old-server.example", "app-server.example");


            } catch (Exception e) {
                e.printStackTrace();

                // Any exception while parsing shows a toast and passes the chapter's productId and
                // its purchase token to the activity's almacenarCompra.
                Toast toast = Toast.makeText(activity, "Ha habido un error obteniendo los datos, contacta con nosotros", Toast.LENGTH_SHORT);
                toast.show();

                activity.almacenarCompra(activity.productId, bp.getPurchaseTransactionDetails(activity.productId).purchaseToken);
            }
        }

    }
}
