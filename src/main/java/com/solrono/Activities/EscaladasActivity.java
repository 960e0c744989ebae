package com.solrono.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.solrono.Adaptadores.AdaptadorRecyclerView;
import com.solrono.Comun.Tarjeta;
import com.solrono.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class EscaladasActivity extends AppCompatActivity {
    CircularProgressBar progress;
    RecyclerView lista;
    Animation animation;
    AdaptadorRecyclerView adaptadorLista;
    ArrayList<Tarjeta> tarjetas = new ArrayList<Tarjeta>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escaladas);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Escalada");
        setSupportActionBar(toolbar);
        animation = AnimationUtils.loadAnimation(this,R.anim.push);

        //Mostramos el botón hacia atras en el actionbar para que se pueda
        //volver a la activity anterior cuando querramos
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        lista = (RecyclerView) findViewById(R.id.lista);
        progress = (CircularProgressBar) findViewById(R.id.progreso);


        adaptadorLista = new AdaptadorRecyclerView(tarjetas,this,false);

        cargarDatos();

    }

    public void cargarDatos()
    {
        adaptadorLista = new AdaptadorRecyclerView(tarjetas,this,false);

        //Heredamos y sobreescribimos el evento onClick del Listener para ver el objeto seleccionado
        escucharClick();
        lista.setAdapter(adaptadorLista);

        //Indicamos que nuestra disposicion de los elementos dentro del RecyclerView será lineal (de forma vertical)
        lista.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        //Metodo que obtiene los datos mediante un Web Service
        new ObtenerRegistros(this).execute("obtenerListadoEscalada");
    }

    //Metodo que se sobreescribe para escuchar los click a los elementos del adaptador
    public void escucharClick()
    {
        adaptadorLista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Obtenemos la tarjeta seleccionada
                Tarjeta tarjeta = tarjetas.get(lista.getChildAdapterPosition(view));

                //Lanzamos la siguiente actividad y enviamos los datos adicionales obtenidos
                Intent intent = new Intent(EscaladasActivity.this, DatosEscaladaActivity.class);
                intent.putExtra("descripcionEscalada",tarjeta.getDescripcion());
                intent.putExtra("titulo", tarjeta.getTitulo());
                intent.putExtra("urlImagen", tarjeta.getUrlImagen());
                intent.putExtra("idEscalada",Integer.parseInt(tarjeta.getId()));
                startActivity(intent);
            }
        });
    }

    //Metodo para cambiar el orden de los elementos del adaptador
    private void cambiarOrden()
    {
        // Una lista vacía no tiene nada que reordenar
        if (tarjetas.isEmpty()) return;
        Tarjeta tarjeta = tarjetas.get(0);
        tarjetas.remove(0);
        tarjetas.add(tarjeta);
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

    public class ObtenerRegistros extends AsyncTask<String,Integer,String> {
        final String NAMESPACE = "http://servicio.example/App/Comunicaciones/";
        final String URL = "http://servicio.example/App/Comunicaciones/comunicacion.php";

        Activity activity;

        public ObtenerRegistros (Activity contexto){
            activity = contexto;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            // !!!WEB SERVICE!!!
            //El primer parámetro es el método a llamar; el resto son pares nombre/valor
            String respuesta = null;

            SoapObject request = new SoapObject(NAMESPACE, params[0]);

            //Rellenamos la información a enviar al servidor
            for(int i = 1;i<params.length;i=i+2)
            {
                request.addProperty(params[i],params[i+1]);
            }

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
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                return null;
            }
            return respuesta;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                //Recorremos los datos obtenidos y los añadimos al ArrayList
                JSONObject json = new JSONObject(result);
                JSONArray jsonArray = json.getJSONArray("Listado");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Tarjeta aux = new Tarjeta(jsonArray.getJSONObject(i),4);
                    tarjetas.add(aux);
                }

                cambiarOrden();

                adaptadorLista = new AdaptadorRecyclerView(tarjetas,activity,false);
                //Heredamos y sobreescribimos el evento onClick del Listener para ver el objeto seleccionado
                escucharClick();
                lista.setAdapter(adaptadorLista);
                //Indicamos que nuestra disposicion de los elementos dentro del RecyclerView será lineal (de forma vertical)
                lista.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false));

                progress.animate()
                        .translationY(-progress.getHeight())
                        .alpha(0.0f)
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                progress.setVisibility(View.GONE);
                            }
                        });

                lista.startAnimation(animation);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                progress.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.error_datos, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
