/*
 * Shows one text chapter and, once it is owned or free, lets the user download its PDF and open it
 * in LeerPdfActivity. onCreateView checks the owned purchases, which may set libroAdquirido, and
 * enviarDatosCompra then sends the matching purchase token to a SOAP service on a background task.
 * The URL in the reply replaces the static urlTextoCapitulo, which obtenerCapituloPdf reads when
 * the button is clicked. Downloads go through a ThinDownloadManager that lives from onCreateView
 * to onDestroyView.
 */
package com.solrono.Fragments.Texto;

import android.content.Intent;
import android.net.Uri;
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
import com.solrono.Activities.LeerPdfActivity;
import com.solrono.Activities.TextoActivity;
import com.solrono.R;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CapituloTextoFragment extends Fragment {

    // Datos
    public static String urlTextoCapitulo;
    public static String urlImagen;
    TextoActivity activity;
    WebView resumenWebview;
    Button btnTextoCapitulo;
    ImageView imagenTexto;
    ThinDownloadManager downloadManager;
    public static BillingProcessor bp;
    /**
     * Set only by comprobarCompra, when the owned item that matched is the whole work.
     * enviarDatosCompra uses it to pick the token and to fill obraCompleta.
     */
    Boolean libroAdquirido = false;

    public CapituloTextoFragment() { }

    /**
     * Every value set here but the activity goes into a static field, so all instances read what
     * the latest call passed. The fragment itself carries no arguments.
     */
    public static CapituloTextoFragment newInstance(TextoActivity textoActivity, String urlCapitulo, String urlImagen, BillingProcessor bp) {
        CapituloTextoFragment fragment = new CapituloTextoFragment();
        fragment.activity = textoActivity;
        CapituloTextoFragment.urlTextoCapitulo = urlCapitulo;
        CapituloTextoFragment.bp = bp;
        CapituloTextoFragment.urlImagen = urlImagen;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // La actividad que lo muestra, también cuando el sistema recrea el fragmento
        activity = (TextoActivity) getActivity();
    }

    // Carga el layout del fragmento
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_capitulo_texto, container, false);

        imagenTexto = (ImageView) view.findViewById(R.id.imagenVideoFragmento);
        btnTextoCapitulo = (Button) view.findViewById(R.id.verVideoFragmento);
        // A new manager is made each time the view is created, and it queues the PDF download
        // started from the button. onDestroyView releases it.
        downloadManager = new ThinDownloadManager();
        resumenWebview = (WebView) view.findViewById(R.id.resumenWebview);

        // Pasamos un texto por defecto al webview
        resumenWebview.getSettings().setJavaScriptEnabled(true);
        resumenWebview.getSettings().setAppCacheEnabled(true);
        resumenWebview.setWebChromeClient(new WebChromeClient());
        resumenWebview.setHorizontalScrollBarEnabled(false);
        // This notice stays visible only when the chapter is locked. The else branch below hides
        // the WebView.
        resumenWebview.loadDataWithBaseURL("", "<center><strong>Aún no has adquirido este capítulo. Puedes adquirirlo a través del botón situado en la parte inferior.</strong></center>", "text/html", "UTF-8", null);

        // Compruebo si el capitulo esta comprado
        if(!comprobarCompra() && activity.gratis == 0) {
            // Si no lo esta no mostramos los componentes
            imagenTexto.setVisibility(View.GONE);
            btnTextoCapitulo.setVisibility(View.GONE);
        } else {
            // Si lo esta rellenamos los componentes con la imagen del capitulo
            Glide.with(activity).load(urlImagen).into(imagenTexto);
            resumenWebview.setVisibility(View.GONE);
            activity.rfaBtn.setVisibility(View.GONE);
            // Needs comprobarCompra to have run already. As the left operand of the condition it
            // always does, so libroAdquirido is set before this call reads it.
            enviarDatosCompra();
        }

        // Cuando se hace click en el boton para descargar el pdf
        btnTextoCapitulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download URL is read only now. A click before the service replies uses the
                // URL given to newInstance. The listener is attached in both branches, but the
                // button is hidden when the chapter is locked.
                obtenerCapituloPdf();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        downloadManager.release();
    }

    // Compruebo si el capitulo esta comprado.
    private boolean comprobarCompra() {
        // Without a billing processor nothing counts as owned, and the chapter shows only if
        // gratis is non-zero.
        if(bp == null) return false;

        // Obtengo la lista owneditem
        List<String> listaComprados = bp.listOwnedProducts();

        // Obtengo mi capitulo completo
        String productoCompleto = obtenerObraCompleta();

        // Compruebo si esta comprado
        for(int i = 0; i < listaComprados.size(); i++) {
            // For each owned id, the chapter id is tested first, and the first match returns. With
            // fewer than three dots in productId, the whole-work id equals the chapter id, so
            // libroAdquirido stays false.
            if(listaComprados.get(i).equals(activity.productId))
                return true;
            else if(listaComprados.get(i).equals(productoCompleto)) {
                libroAdquirido = true;
                return true;
            }
        }

        return false;
    }

    // Enviar datos para obtener el texto del capitulo comprado.
    private void enviarDatosCompra() {

        ObtenerContenidoPago obtenerContenidoPago = new ObtenerContenidoPago();

        // Three cases, tested in order. gratis equal to 1 sends the literal Gratis. Otherwise the
        // chapter token is sent unless the whole work was the match, in which case its token is
        // sent and obraCompleta carries the whole-work id.
        if(activity.gratis == 1)
            obtenerContenidoPago.execute("obtenerTextoPago", "productId", activity.productId, "IdCompra", "Gratis", "obraCompleta", "");
        else if(!libroAdquirido)
            obtenerContenidoPago.execute("obtenerTextoPago", "productId", activity.productId, "IdCompra", bp.getPurchaseTransactionDetails(activity.productId).purchaseToken, "obraCompleta", "");
        else
            obtenerContenidoPago.execute("obtenerTextoPago", "productId", activity.productId, "IdCompra", bp.getPurchaseTransactionDetails(obtenerObraCompleta()).purchaseToken, "obraCompleta", obtenerObraCompleta());

    }

    // Metodo para obtener el capitulo en pdf
    private void obtenerCapituloPdf() {

        // The file goes to the app's external files directory and is named after productId with a
        // .pdf suffix. Each download of the same chapter therefore writes to the same path.
        File destinationUri = activity.getExternalFilesDir("");
        DownloadRequest downloadRequest;
        downloadRequest = new DownloadRequest(Uri.parse(urlTextoCapitulo))
                .setDestinationURI(Uri.parse(destinationUri + "/" + activity.productId + ".pdf")).setPriority(DownloadRequest.Priority.NORMAL)
                .setRetryPolicy(new DefaultRetryPolicy())
                .setStatusListener(new DownloadStatusListenerV1() {
                    @Override
                    public void onDownloadComplete(DownloadRequest downloadRequest) {
                        Toast.makeText(activity, "Descarga finalizada.", Toast.LENGTH_SHORT).show();
                        // Hay que abrir el pdf
                        Intent i = new Intent(activity, LeerPdfActivity.class);
                        // Only the slash-prefixed file name is passed to the reader, the same tail
                        // used for the destination above.
                        i.putExtra("nombre", "/" + activity.productId + ".pdf");
                        startActivity(i);
                    }

                    @Override
                    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                        Toast.makeText(activity, "Error en la descarga intentalo más tarde.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {

                    }
                });

        downloadManager.add(downloadRequest);
        // Shown right after queuing, before any bytes arrive. Completion and failure are reported
        // later by the listener.
        Toast.makeText(activity, "Iniciando descarga", Toast.LENGTH_SHORT).show();
    }


    // Obtener el producto completo: el productId hasta el tercer punto
    private String obtenerObraCompleta() {

        // Keeps productId up to its third dot: x.y.z.w gives x.y.z. With fewer than three dots the
        // full id is returned, and an empty id yields an empty string.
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
            // params[0] is the method name, and every later pair is one property name and its
            // value. An odd number of trailing entries would make params[i+1] run past the array.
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
                // The SOAP action is the namespace, then the script name, then the method name.
                transporte.call(NAMESPACE + "comunicacion.php/" + params[0], envelope);
                resultado = envelope.getResponse().toString();

                if(resultado != null) {
                    resultado.equals("0");
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
            }

            // Stays null if the call or XML parsing throws, so onPostExecute then lands in its
            // catch.
            return resultado;
        }

        @Override
        protected void onPostExecute(String respuesta) {
            super.onPostExecute(respuesta);

            // Manejamos la tupla
            try {
                // Expects a JSON object with a UrlCapituloTexto key. A plain text replace swaps
                // one host name in the URL for another before it is stored.
                JSONObject tabla = new JSONObject(respuesta);
                urlTextoCapitulo = tabla.getString("UrlCapituloTexto").replace("oldserver.example", "appserver.example");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "Ha habido un error obteniendo los datos, contacta con nosotros", Toast.LENGTH_SHORT).show();
                // Any parse failure or missing key shows the toast and passes the chapter id with
                // its chapter purchase token to almacenarCompra on the host.
                activity.almacenarCompra(activity.productId, bp.getPurchaseTransactionDetails(activity.productId).purchaseToken);
            }
        }
    }
}
