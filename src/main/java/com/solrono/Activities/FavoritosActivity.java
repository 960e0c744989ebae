/*
 * Loads the saved favourites from the local database into a vertical RecyclerView and reacts to
 * taps and long presses on them. A tap on a card of type 0, 1 or 2 starts ObtenerRegistroFavorito,
 * which asks the SOAP web service for the full record and then opens the audio, text or video
 * screen. A tap on a type 3 card opens the YouTube app instead. A long press asks for confirmation
 * and then deletes the favourite from the database and from the list. The field tipoContenido
 * links the click listener to the task: the listener sets it before the task starts, and
 * onPostExecute reads it later.
 */
package com.solrono.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.solrono.Adaptadores.AdaptadorRecyclerView;
import com.solrono.Comun.AdaptadorBD;
import com.solrono.Comun.Tarjeta;
import com.solrono.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FavoritosActivity extends AppCompatActivity {
    RecyclerView lista;
    AdaptadorRecyclerView adaptadorLista;
    /**
     * Replaced by a fresh list from the database on each rellenarAdaptador call; the adapter is
     * built over this same list, so adapter positions index straight into it.
     */
    ArrayList<Tarjeta> tarjetas;
    /**
     * Type of the card tapped most recently; onPostExecute uses it to choose the target activity
     * and the type given to the parsed Tarjeta.
     */
    int tipoContenido = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favoritos);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Favoritos");
        setSupportActionBar(toolbar);

        //Mostramos el botón hacia atras en el actionbar para que se pueda
        //volver a la activity anterior cuando querramos
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        lista = (RecyclerView) findViewById(R.id.listaArticulos);

        // Must run before setAdapter because it is what creates adaptadorLista and attaches its
        // listeners.
        rellenarAdaptador();

        lista.setAdapter(adaptadorLista);
        //Indicamos que nuestra disposicion de los elementos dentro del RecyclerView será lineal (de forma vertical)
        lista.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
    }

    public void rellenarAdaptador(){
        //Abrimos la base de datos
        final AdaptadorBD bd = new AdaptadorBD(this);
        // The database is open only while the favourites are read and is closed before the adapter
        // is built.
        bd.open();

        //Pasamos los datos de la base de datos a un ArrayList
        tarjetas = bd.obtenerFavoritos();
        bd.close();

        adaptadorLista = new AdaptadorRecyclerView(tarjetas, this,true);

        //Heredamos y sobreescribimos el evento onClick del Listener para ver el objeto seleccionado
        escucharClick();
    }

    public void escucharClick()
    {
        adaptadorLista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Obtenemos la tarjeta seleccionada
                Tarjeta tarjeta = tarjetas.get(lista.getChildAdapterPosition(view));
                // Kept final because the YouTube branch and the task arguments use it from inside
                // the anonymous listener.
                final String idItem = tarjeta.getId();
                tipoContenido = tarjeta.getTipo();
                // Types 0 to 2 make the same web call and pass the type as the categoria text, for
                // example type 2 becomes "2". Type 3 uses the id as a YouTube video id, and any
                // other type does nothing.
                switch (tarjeta.getTipo())
                {
                    case 0:
                            new ObtenerRegistroFavorito(FavoritosActivity.this).execute("obtenerFavorito","id", idItem,"categoria",tarjeta.getTipo()+"");
                        break;
                    case 1:
                            new ObtenerRegistroFavorito(FavoritosActivity.this).execute("obtenerFavorito","id", idItem,"categoria",tarjeta.getTipo()+"");
                        break;
                    case 2:
                            new ObtenerRegistroFavorito(FavoritosActivity.this).execute("obtenerFavorito","id", idItem,"categoria",tarjeta.getTipo()+"");
                        break;
                    case 3:
                        //Abrimos el video en la aplicacion de YouTube
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://"+idItem));
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        //Longclick para eliminar el elemento seleccionado de favoritos
        adaptadorLista.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                //Obtenemos la tarjeta seleccionada
                final AdaptadorBD bd = new AdaptadorBD(FavoritosActivity.this);
                // The database stays open while the dialog is shown; the Yes, No and cancel paths
                // each close it.
                bd.open();
                // Captured as final so that a confirmation deletes the card that was long-pressed,
                // not whatever is under the view later.
                final Tarjeta t = tarjetas.get(lista.getChildAdapterPosition(v));

                AlertDialog ad = new AlertDialog.Builder(FavoritosActivity.this).create();
                ad.setTitle("Borrar favorito");
                ad.setMessage("¿Estas seguro de eliminar el contenido de favoritos?");
                ad.setButton(AlertDialog.BUTTON_POSITIVE, "Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //BORRAMOS EL ELEMENTO DE LA BASE DE DATOS
                        bd.eliminarFavorito(t.getTipo(),t.getId());
                        // The row is deleted by type and id before the card is taken out of the
                        // in-memory list.
                        bd.close();
                        tarjetas.remove(lista.getChildAdapterPosition(v));
                        adaptadorLista.notifyItemRemoved(lista.getChildAdapterPosition(v));
                    }
                });
                ad.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        bd.close();
                    }
                });
                // Handles the dialog being cancelled, as with the back key, so the database is
                // also closed on that path.
                ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        bd.close();
                    }
                });
                ad.show();

                // Returning true consumes the long press, so the ordinary click listener is not
                // fired for the same gesture.
                return true;
            }
        });

    }

    //Evento del botón de volver atrás del ActionBar
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class ObtenerRegistroFavorito extends AsyncTask<String,Integer,String> {
        final String NAMESPACE = "http://servicio.example/App/Comunicaciones/";
        final String URL = "http://servicio.example/App/Comunicaciones/comunicacion.php";

        /**
         * Used as the context for the Intents and the error Toast built in onPostExecute.
         */
        FavoritosActivity activity;

        public ObtenerRegistroFavorito (FavoritosActivity contexto){
            activity = contexto;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and returns the raw response text, or null on failure, to
         * onPostExecute.
         */
        protected String doInBackground(String... params) {
            // !!!WEB SERVICE!!!
            //El primer parámetro es el método a llamar; el resto son pares nombre/valor
            String respuesta = null;

            // params[0] names the remote method; for the call
            // ("obtenerFavorito","id","42","categoria","1") the request is obtenerFavorito with
            // id=42 and categoria=1.
            SoapObject request = new SoapObject(NAMESPACE, params[0]);

            //Rellenamos la información a enviar al servidor
            for(int i = 1;i<params.length;i=i+2)
            {
                // Reads params two at a time as name and value, so callers must pass an even
                // number of arguments after the method name.
                request.addProperty(params[i],params[i+1]);
            }

            // The request is wrapped in a SOAP 1.1 envelope, which also holds the response once
            // call returns.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            HttpTransportSE transporte = new HttpTransportSE(URL);

            try
            {
                //Añadimos al final de la URL el nombre de la funcion para hacer la llamada al metodo
                transporte.call(URL+"/"+params[0], envelope);

                //Obtenemos la respuesta del servidor
                respuesta = envelope.getResponse().toString();
            }
            catch (IOException e)
            {
                // On an IOException respuesta stays null, and a parse error returns null directly,
                // so onPostExecute can receive null in both cases.
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                return null;
            }
            return respuesta;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A null or malformed response throws inside this block and ends in the catch below,
            // which shows the error toast instead of opening a screen.
            try {
                //Obtenemos el primer registro recibido
                JSONObject json = new JSONObject(result);
                JSONArray jsonArray = json.getJSONArray("Listado");
                // Only the first element of Listado is used; an empty array throws here and is
                // reported by the catch.
                Tarjeta aux = new Tarjeta(jsonArray.getJSONObject(0),tipoContenido);

                Intent intent = new Intent();

                // Each type gets its own activity and the extras that screen reads, for example
                // type 1 opens TextoActivity with the full text.
                switch (tipoContenido)
                {
                    case 0:
                        intent = new Intent(activity,AudioActivity.class);
                        intent.putExtra("urlFragmentoAudio",aux.getUrlFragmentoAudio());
                        intent.putExtra("urlCapituloAudio",aux.getUrlCapituloAudio());
                        intent.putExtra("gratis",aux.getGratis());
                        intent.putExtra("urlImagen",aux.getUrlImagen());
                        intent.putExtra("productId",aux.getProduct_id());
                        aux.setTipo(0);
                        // The parsed card is also published through the static field so the opened
                        // screen can reach the whole object, not just the extras.
                        Tarjeta.tarjetaSeleccionada = aux;
                        break;
                    case 1:
                        intent = new Intent(activity,TextoActivity.class);
                        intent.putExtra("textoCompleto",aux.getTextoCompleto());
                        intent.putExtra("gratis",aux.getGratis());
                        intent.putExtra("urlImagen",aux.getUrlImagen());
                        intent.putExtra("productId",aux.getProduct_id());
                        aux.setTipo(1);
                        Tarjeta.tarjetaSeleccionada = aux;
                        break;
                    case 2:
                        intent = new Intent(activity,VideoActivity.class);
                        intent.putExtra("urlFragmentoVideo",aux.getUrlFragmentoVideo());
                        intent.putExtra("urlCapituloVideo",aux.getUrlCapituloVideo());
                        intent.putExtra("gratis",aux.getGratis());
                        intent.putExtra("urlImagen",aux.getUrlImagen());
                        intent.putExtra("productId",aux.getProduct_id());
                        aux.setTipo(2);
                        Tarjeta.tarjetaSeleccionada = aux;
                        break;
                    default:
                        break;
                }
                // The summary is added whatever the type, after the switch has chosen the Intent.
                intent.putExtra("Resumen",aux.getResumen());
                startActivity(intent);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // The toast runs on the main thread because onPostExecute runs there.
                Toast.makeText(activity, R.string.error_datos, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
