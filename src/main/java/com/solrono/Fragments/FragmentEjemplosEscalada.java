/*
 * Shows the example list for one idEscalada. The view is inflated once and kept in rootView.
 * cargarDatos installs an empty adapter and starts a SOAP request for obtenerEjemplosEscalada, and
 * the task's onPostExecute parses the JSON Listado into EjemploEscalada items. It then rebuilds
 * the adapter, attaches the click listener and, for lists longer than 7, a scroll listener that
 * re-expands the host's app bar. The host activity and the id are static fields set by
 * newInstance, so every instance shares them and the latest call wins. Tapping a row opens
 * AbridorActivity with that row's description and the id.
 */
package com.solrono.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrono.Activities.AbridorActivity;
import com.solrono.Activities.DatosEscaladaActivity;
import com.solrono.Adaptadores.AdaptadorEjemplosEscalada;
import com.solrono.Comun.EjemploEscalada;
import com.solrono.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FragmentEjemplosEscalada extends Fragment {

    /**
     * Set only in newInstance; the request, click and scroll code all read it.
     */
    public static DatosEscaladaActivity activity;
    /**
     * Kept across onCreateView calls so the view and its data are built once per fragment
     * instance; a returning fragment reuses them without a new request.
     */
    View rootView;

    RecyclerView
            lista;

    /**
     * Sent as the idEscalada request property and passed on to AbridorActivity.
     */
    public static int idEscalada;

    ArrayList<EjemploEscalada>
            tarjetas = new ArrayList<>();

    AdaptadorEjemplosEscalada
            adaptadorLista;

    //Crea el fragment
    public static FragmentEjemplosEscalada newInstance(DatosEscaladaActivity activity, int id) {
        FragmentEjemplosEscalada fragmentEscalada = new FragmentEjemplosEscalada();
        FragmentEjemplosEscalada.activity = activity;
        idEscalada = id;
        return fragmentEscalada;
    }

    //Vistas
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Vista del fragmento
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Obtenemos la vista a partir de el layout de esta misma pestaña
            rootView = inflater.inflate(R.layout.fragment_ejemplos_escalada, container, false);
            //Capturamos recursos
            lista = (RecyclerView) rootView.findViewById(R.id.lista);

            cargarDatos();
        }
        return rootView;
    }

    private void cargarDatos() {
        // Declaramos el adapter
        adaptadorLista = new AdaptadorEjemplosEscalada(tarjetas, activity);
        lista.setAdapter(adaptadorLista);
        lista.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // Method name, then one name/value pair; concatenating with "" turns the id into a string.
        ObtenerRegistros obtenerDatos = new ObtenerRegistros(activity);

        //Obtenemos los datos
        obtenerDatos.execute("obtenerEjemplosEscalada", "idEscalada", "" + idEscalada);
    }

   /*
    * Con más de 7 elementos, al detenerse el scroll en la parte superior de la lista
    * se vuelve a desplegar el AppBarLayout.
    *
    * */

    private void solucionScroll() {
        // Runs only from onPostExecute, so the size counts the loaded examples; with 7 or fewer,
        // no listener is added.
        if (tarjetas.size() > 7) {
            lista.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Running sum of vertical scroll deltas, so 0 means the list is back at its
                // starting offset; for example, scrolling down 300 and then up 300 gives 0.
                int scrollDy = 0;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    scrollDy += dy;
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // The app bar expands only when scrolling stops at the top.
                    if (scrollDy == 0 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        activity.appBarLayout.setExpanded(true, true);
                    }
                }
            });
        }
    }

    private void escucharClick() {
        adaptadorLista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, AbridorActivity.class);
                // getChildAdapterPosition maps the tapped row to its index in tarjetas.
                intent.putExtra("descripcion", tarjetas.get(lista.getChildAdapterPosition(v)).getDescripcion());
                intent.putExtra("idEscalada", idEscalada);
                startActivity(intent);

            }
        });
    }


    //Clase encargada de hacer la petición a la base de datos.
    //Los datos obtenidos podrán ser del tipo libro, actividad, escalada... etc
    public class ObtenerRegistros extends AsyncTask<String, Integer, String> {

        /**
         * Same endpoint and request steps as ObtenerRegistros in FragmentCategorias.
         */
        final String NAMESPACE = "http://servidor.example/App/Comunicaciones/";
        final String URL = "http://servidor.example/App/Comunicaciones/comunicacion.php";
        Activity activity;

        public ObtenerRegistros(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays null when the call fails, which makes the JSON parse in onPostExecute throw.
            String resultado = null;

            SoapObject request = new SoapObject(NAMESPACE, params[0]);

            for (int i = 1; i < params.length; i += 2) {
                request.addProperty(params[i], params[i + 1]);
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Asignamos el cuerpo de la petición
            envelope.setOutputSoapObject(request);

            // Estabelecemos el acceso
            HttpTransportSE transport = new HttpTransportSE(URL);
            try {
                // Accedemos
                transport.call(URL + "/" + params[0], envelope);
                // Obtenemos los datos
                resultado = envelope.getResponse().toString();

                if (resultado != null && resultado.equals("0")) {
                    return "0";
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
            }
            return resultado;
        }

        @Override
        protected void onPostExecute(String datos) {
            // Obtenemos la cadena en JSON con los datos
            //Si no se encontraron valores 'doInBackground()' devolverá un 0,
            //recogiéndose el cero en 'datos'
            super.onPostExecute(datos);

            try {
                // A "0" or null result throws here, and the catch only logs it, leaving the empty
                // list and the adapter from cargarDatos in place.
                JSONObject json = new JSONObject(datos);
                JSONArray jsonArray = json.getJSONArray("Listado");

                for (int a = 0; a < jsonArray.length(); a++) {
                    // Añadimos los datos a la tarjeta
                    EjemploEscalada tarjeta = new EjemploEscalada(jsonArray.getJSONObject(a));
                    tarjetas.add(tarjeta);

                }
                // A new adapter over the filled list; escucharClick must follow, since the
                // listener belongs to the adapter instance and cargarDatos never attached one.
                adaptadorLista = new AdaptadorEjemplosEscalada(tarjetas, activity);

                escucharClick();
                lista.setAdapter(adaptadorLista);
                lista.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                // Called after the list is filled, because it checks the item count.
                solucionScroll();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
