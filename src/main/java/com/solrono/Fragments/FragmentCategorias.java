/*
 * Shows one tab of a card list. Tabs 0 to 2 ask the app's SOAP server for obtenerLibros with the
 * tab's number as categoria. Tab 3 pulls YouTube videos in blocks through YoutubeConnector and
 * fetches the next block as the user nears the end of the list. onCreateView calls cargarDatos,
 * which empties the shared tarjetas list, installs an adapter and starts the matching AsyncTask;
 * that task's onPostExecute fills tarjetas on the UI thread and then rebuilds or refreshes the
 * adapter. The flags cargado and primera coordinate video paging between the scroll listener and
 * the task.
 */
package com.solrono.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solrono.Activities.CategoriasActivity;
import com.solrono.Activities.ContenidoLibroActivity;
import com.solrono.Adaptadores.AdaptadorRecyclerView;
import com.solrono.Comun.AdaptadorBD;
import com.solrono.Comun.Tarjeta;
import com.solrono.Comun.YoutubeConnector;
import com.solrono.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/*
* Los datos de las categorias con videos los obtenemos mediante YouTube. Los datos los precisamos agrupados
* en "bloques". Cuando nos acercamos al final de la lista cargamos el siguiente bloque.
*
* */

public class FragmentCategorias extends Fragment {


    //Elementos a utilizar
    RecyclerView
            lista;
    /**
     * Spinner shown while the first load runs; the tasks below hide it once data or an error
     * arrives.
     */
    CircularProgressBar progress;
    //Adaptadores
    AdaptadorRecyclerView
            adaptadorLista;
    //Arraylists
    ArrayList<Tarjeta>
            tarjetas = new ArrayList<>();
    //Otros
    private int visibleThreshold = 5;
    /**
     * Tab index that picks both the request started in cargarDatos and the click behaviour; a
     * value outside 0 to 3 starts no request and leaves the spinner showing.
     */
    int posicionTab;
    /**
     * Scroll metrics recomputed on each onScrolled call for tab 3 and compared with
     * visibleThreshold to decide when to fetch the next block.
     */
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    /**
     * The activity that hosts this fragment, taken again in onCreate when the system recreates it.
     * The server and YouTube tasks below also receive this value.
     */
    CategoriasActivity activity;
    //Banderas
    Boolean
            cargado = true,
            primera = true;

    //Fragment estático
    public static FragmentCategorias newInstance(int posicionTab, CategoriasActivity activity) {
        FragmentCategorias fragmentLista = new FragmentCategorias();
        fragmentLista.activity = activity;
        fragmentLista.posicionTab = posicionTab;
        // The tab also goes into the arguments bundle, because the system rebuilds a fragment
        // through that bundle and not through these fields.
        Bundle args = new Bundle();
        args.putInt("position", posicionTab);
        fragmentLista.setArguments(args);
        return fragmentLista;
    }

    //Vistas
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system gets its tab and its activity back here
        posicionTab = getArguments().getInt("position");
        // The cast requires the host to be a CategoriasActivity, or it throws ClassCastException.
        activity = (CategoriasActivity) getActivity();
    }

    // Vista del fragmento
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtenemos la vista a partir de el layout de esta misma pestaña
        View view = inflater.inflate(R.layout.fragment_lista, container, false);
        //Capturamos recursos
        lista = (RecyclerView) view.findViewById(R.id.lista);
        // Change animations are turned off so that notifyItemChanged after a favourite toggle
        // redraws the row without the default cross-fade.
        RecyclerView.ItemAnimator animator = lista.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        progress = (CircularProgressBar) view.findViewById(R.id.progreso);

        // Must come after lista is found above, since cargarDatos attaches the adapter and scroll
        // listener to it.
        cargarDatos();

        return view;
    }


    /**
     * Must run again each time adaptadorLista is replaced, because the listeners belong to the
     * adapter instance; each task calls it right after building a new adapter.
     */
    public void escucharClick() {
        // Click en item
        adaptadorLista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildAdapterPosition maps the tapped row back to its index in tarjetas, the
                // same list the adapter was built with.
                Tarjeta tarjeta = tarjetas.get(lista.getChildAdapterPosition(v));

                Intent intent;
                // Tabs 0 to 2 open ContenidoLibroActivity, passing the card id as Libro and the
                // tab as PosicionTab; tab 3 hands the video id to the YouTube app through a
                // vnd.youtube URI.
                switch (posicionTab) {
                    case 0:
                        intent = new Intent(activity, ContenidoLibroActivity.class);
                        intent.putExtra("Libro", tarjeta.getId());
                        intent.putExtra("PosicionTab", posicionTab);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(activity, ContenidoLibroActivity.class);
                        intent.putExtra("Libro", tarjeta.getId());
                        intent.putExtra("PosicionTab", posicionTab);
                        startActivity(intent);

                        break;
                    case 2:
                        intent = new Intent(activity, ContenidoLibroActivity.class);
                        intent.putExtra("Libro", tarjeta.getId());
                        intent.putExtra("PosicionTab", posicionTab);
                        startActivity(intent);
                        break;
                    case 3:
                        // Reproducción en modo aplicación
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + tarjeta.getIdVideo()));
                        startActivity(intent);
                        break;
                }
            }
        });
        // Click en item (favorito)
        adaptadorLista.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only video cards take part in favourites; returning false on other tabs leaves
                // the long press unconsumed.
                if (posicionTab == 3) {
                    Tarjeta t = tarjetas.get(lista.getChildAdapterPosition(v));

                    // The connection opened here is closed by whichever dialog button is pressed, or
                    // when the dialog is cancelled.
                    AdaptadorBD bd = new AdaptadorBD(activity);
                    bd.open();

                    // The lookup uses the video id with category 3, and its answer picks whether
                    // the dialog offers to add or to remove.
                    if (!bd.esFavorito(t.getIdVideo(), 3)) {
                        dialogoAgregar(bd, t, lista.getChildAdapterPosition(v));
                    } else {
                        dialogoEliminar(bd, t, lista.getChildAdapterPosition(v));
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Installs an empty adapter first, so the list has one while the request runs; the task's
     * onPostExecute replaces it once data arrives.
     */
    public void cargarDatos() {
        // A view created again loads its data anew
        tarjetas.clear();
        primera = true;
        // Declaramos el adapter
        adaptadorLista = new AdaptadorRecyclerView(tarjetas, activity, false);
        escucharClick();
        lista.setAdapter(adaptadorLista);
        lista.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // Attaches the paging listener (tab 3 only) before the first block is requested.
        proximosDatos();

        // The varargs are the SOAP method name followed by name/value pairs, which doInBackground
        // reads two at a time.
        ObtenerRegistros obtenerTarjetas = new ObtenerRegistros(activity);

        switch (posicionTab) {
            case 0: // Libros
                obtenerTarjetas.execute("obtenerLibros", "categoria", "0");
                break;
            case 1: // Hechos insólitos
                obtenerTarjetas.execute("obtenerLibros", "categoria", "1");
                break;
            case 2: // Actividades
                obtenerTarjetas.execute("obtenerLibros", "categoria", "2");
                break;
            case 3: // Videos
                // Fetches only the first video block; later blocks come from the scroll listener
                // in proximosDatos.
                new ObtenerVideosYoutube(activity).execute();
                break;
        }
    }

    // Cargamos los datos según el scroll
    public void proximosDatos() {
        // setOnScrollListener replaces any earlier listener, so reloading through cargarDatos does
        // not stack listeners.
        if (posicionTab == 3) {
            lista.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = lista.getLayoutManager().getItemCount();
                    firstVisibleItem = ((LinearLayoutManager) lista.getLayoutManager()).findFirstVisibleItemPosition();
                    // With 20 items loaded, 6 visible and a threshold of 5, a fetch starts once
                    // firstVisibleItem reaches 9, since 20 - 6 = 14 <= 9 + 5. cargado is cleared
                    // first, so later scroll events start no second task while this one runs;
                    // ObtenerVideosYoutube sets it back when done.
                    if (cargado && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                        // Fin del scroll
                        cargado = false;
                        //Cargamos los siguiente datos
                        new ObtenerVideosYoutube(activity).execute();
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
    }

    /***************** Dialogos *****************/
    public void dialogoEliminar(final AdaptadorBD bd, final Tarjeta t, final int posicion) {

        // bd arrives already open from the long-click handler, and each of the three ways out of
        // the dialog closes it once.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle("Eliminar favorito");
        dialog.setMessage("¿Eliminar este contenido de favoritos?");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Sí", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Removes the favourite by category 3 and the video id, the same key esFavorito
                // was checked with.
                bd.eliminarFavorito(3, t.getIdVideo());
                Toast.makeText(activity, "Contenido eliminado de favoritos", Toast.LENGTH_SHORT).show();
                bd.close();
                // Rebinds only the long-pressed row, at the position captured when the dialog
                // opened.
                adaptadorLista.notifyItemChanged(posicion);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dismiss does not fire the cancel listener, so the connection is closed here as
                // well.
                dialog.dismiss();
                bd.close();
            }
        });
        // Back press or a tap outside cancels without any button, and this listener is then the
        // only path that closes bd.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                bd.close();
            }
        });

        dialog.show();
    }

    public void dialogoAgregar(final AdaptadorBD bd, final Tarjeta t, final int posicion) {
        // Same as dialogoEliminar except that the whole card is inserted instead of deleted by id;
        // the same three exits close bd.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle("Añadir favorito");
        dialog.setMessage("¿Añadir este contenido a favoritos?");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Sí", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                bd.insertarFavorito(t);
                Toast.makeText(activity, "Contenido añadido a favoritos", Toast.LENGTH_SHORT).show();
                bd.close();
                adaptadorLista.notifyItemChanged(posicion);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                bd.close();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                bd.close();
            }
        });

        dialog.show();
    }

    /**************** Peticiones *****************/
    /*
    *
    * Peticiones SOAP al servidor propio
    *
    * */
    public class ObtenerRegistros extends AsyncTask<String, Integer, String> {

        /**
         * Namespace and endpoint of the SOAP service; the SOAP action is the URL plus "/" and the
         * method name.
         */
        final String NAMESPACE = "http://servidor.example/App/Comunicaciones/";
        final String URL = "http://servidor.example/App/Comunicaciones/comunicacion.php";
        CategoriasActivity activity;


        public ObtenerRegistros(CategoriasActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays null when the call throws, and onPostExecute then reports the error.
            String resultado = null;

            SoapObject request = new SoapObject(NAMESPACE, params[0]);

            // Name/value pairs follow the method name; for example ("obtenerLibros", "categoria",
            // "1") adds the single property categoria=1.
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

                // A literal "0" from the server means no records and is passed on as is.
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
                // A "0" or null result makes this throw. The catch below then leaves the list
                // empty, hides the progress indicator and tells the user.
                JSONObject json = new JSONObject(datos);
                // The reply must be an object holding a Listado array; each element becomes one
                // card, built with -1 as the second constructor argument.
                JSONArray jsonArray = json.getJSONArray("Listado");

                for (int a = 0; a < jsonArray.length(); a++) {
                    // Añadimos los datos a la tarjeta
                    Tarjeta tarjeta = new Tarjeta(jsonArray.getJSONObject(a), -1);
                    tarjetas.add(tarjeta);

                }
                // A new adapter over the filled list; escucharClick below must follow so the
                // listeners attach to this instance.
                adaptadorLista = new AdaptadorRecyclerView(tarjetas, activity, false);
                //Desaparecemos el progress
                progress.animate()
                        .translationY(-progress.getHeight())
                        .alpha(0f)
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // GONE is set only after the slide-up and fade finish, so the bar
                                // leaves the layout once it is already invisible.
                                progress.setVisibility(View.GONE);
                            }
                        });
                escucharClick();
                lista.setAdapter(adaptadorLista);
                lista.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

            } catch (Exception ex) {
                ex.printStackTrace();
                // On failure the bar is hidden at once, without the animation.
                progress.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.error_datos, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
    *
    * Peticiones a YouTube.
    * Realizadas mediante YoutubeConnector
    *
    * */
    public class ObtenerVideosYoutube extends AsyncTask<Void, Integer, Boolean> {
        CategoriasActivity activity;
        // The block read in the background; onPostExecute adds it to tarjetas on the UI thread
        ArrayList<Tarjeta> bloque = new ArrayList<>();

        public ObtenerVideosYoutube(CategoriasActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            //Objeto para recoger los datos
            YoutubeConnector yc = new YoutubeConnector(activity);

            //Controlamos la carga de ID diferentes
            try {
                // An empty list means this is the first block, so null is passed; otherwise the
                // last card's publication date marks where the next block starts.
                if (tarjetas.size() == 0) {
                    bloque = yc.obtenerVideos(null);
                } else {
                    bloque = yc.obtenerVideos(tarjetas.get(tarjetas.size() - 1).getFechaPublicacion());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // bloque keeps its initial empty list here, so onPostExecute adds nothing but
                // still shows the error and resets cargado.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean resultado) {
            // Added before the branch so that the first-block adapter built below already sees
            // these rows.
            tarjetas.addAll(bloque);
            if (!resultado) {
                Toast.makeText(activity, R.string.error_datos, Toast.LENGTH_SHORT).show();
            }
            // The first block installs a new adapter and hides the spinner; later blocks only
            // refresh the adapter already in place.
            if (primera) {
                // Declaramos el adapter
                adaptadorLista = new AdaptadorRecyclerView(tarjetas, activity, false);
                escucharClick();
                lista.setAdapter(adaptadorLista);
                lista.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                //Actualizamos la bandera
                primera = false;
                progress.setVisibility(View.GONE);
            } else {
                adaptadorLista.notifyDataSetChanged();
            }
            // Re-enabled even after a failure, so the next scroll near the end retries.
            cargado = true;
        }
    }

}
