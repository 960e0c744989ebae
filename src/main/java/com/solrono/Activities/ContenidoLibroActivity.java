/*
 * Lists the content items of one book for one media category: the category comes from the
 * "PosicionTab" extra and the book number from the "Libro" string extra. ObtenerRegistros calls a
 * SOAP service off the main thread and parses the JSON reply's "Listado" array into Tarjeta
 * objects appended to tarjetas. It then shows them in the RecyclerView while the spinner slides
 * away. A tap opens the matching audio, text or video screen, or the YouTube app, and a long press
 * offers to add or remove the item as a favorite in the local database. The adapters, listeners
 * and task all share the tarjetas list, and row positions index into it.
 */
package com.solrono.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.solrono.Adaptadores.AdaptadorRecyclerView;
import com.solrono.Comun.AdaptadorBD;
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

public class ContenidoLibroActivity extends AppCompatActivity {
	RecyclerView lista;
	CircularProgressBar progress;
	AdaptadorRecyclerView adaptadorLista;
	Animation animation;
	/**
	 * Shared by the adapters, the click listeners and the loading task: the task appends to it,
	 * and the listeners read it by row position.
	 */
	ArrayList<Tarjeta> tarjetas=  new ArrayList<>();
	int categoriaSeleccionada= 0;
	int libroSeleccionado= 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contenido_libro);
		categoriaSeleccionada= getIntent().getIntExtra("PosicionTab", 0);
		// Integer.parseInt throws NumberFormatException when the extra is missing or not a whole
		// number, so the screen cannot open without a numeric "Libro" string.
		libroSeleccionado= Integer.parseInt(getIntent().getStringExtra("Libro"));

		animation= AnimationUtils.loadAnimation(this, R.anim.push);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		cargarTitulo(toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		lista= (RecyclerView) findViewById(R.id.lista);
		progress= (CircularProgressBar) findViewById(R.id.progreso);
		adaptadorLista= new AdaptadorRecyclerView(tarjetas, ContenidoLibroActivity.this, false);

		cargarDatos();
	}

	/**
	 * Category 3 has no case here, so its toolbar keeps whatever title it already had.
	 */
	public void cargarTitulo(Toolbar toolbar){
		switch (categoriaSeleccionada){
			default:
				break;
			case 0:
				toolbar.setTitle("Audiolibros");
				break;
			case 1:
				toolbar.setTitle("Textos");
				break;
			case 2:
				toolbar.setTitle("Vídeos");
				break;
		}
	}

	public void cargarDatos() {
		// Binds an adapter over the still empty list so the screen shows an empty list while
		// loading. escucharClick must come after this assignment because it attaches to the
		// current adaptadorLista.
		adaptadorLista= new AdaptadorRecyclerView(tarjetas, ContenidoLibroActivity.this, false);
		escucharClick();
		lista.setAdapter(adaptadorLista);
		lista.setLayoutManager(new LinearLayoutManager(ContenidoLibroActivity.this, LinearLayoutManager.VERTICAL, false));
		String metodo= "";
		// Maps the tab position to the service method name; any other position leaves the name
		// empty.
		switch (categoriaSeleccionada){
			default:
				break;
			case 0:
				metodo= "obtenerListadoAudio";
				break;
			case 1:
				metodo= "obtenerListadoTexto";
				break;
			case 2:
				metodo= "obtenerListadoVideo";
				break;
			case 3:
				metodo= "obtenerListadoYoutube";
				break;
		}
		// The arguments are the method name followed by property name/value pairs; for book 7 in
		// category 0 this sends obtenerListadoAudio with libroSeleccionado = "7".
		new ObtenerRegistros(this).execute(metodo, "libroSeleccionado", "" + libroSeleccionado);
	}

	public void escucharClick(){
		adaptadorLista.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The row's adapter position indexes tarjetas directly, since the displayed
				// adapter is built over this same list.
				Tarjeta tarjeta= tarjetas.get(lista.getChildAdapterPosition(view));

				Intent intent= new Intent();
				switch (categoriaSeleccionada){
					default:
						break;
					case 0:
						intent= new Intent(ContenidoLibroActivity.this, AudioActivity.class);
						intent.putExtra("urlFragmentoAudio", tarjeta.getUrlFragmentoAudio());
						intent.putExtra("urlCapituloAudio", tarjeta.getUrlCapituloAudio());
						intent.putExtra("urlImagen", tarjeta.getUrlImagen());
						intent.putExtra("productId", tarjeta.getProduct_id());
						intent.putExtra("gratis", tarjeta.getGratis());
						// Records the card's kind as the category number and keeps the card in the
						// static Tarjeta.tarjetaSeleccionada; the YouTube case sets neither.
						tarjeta.setTipo(0);
						Tarjeta.tarjetaSeleccionada= tarjeta;
						break;
					case 1:
						intent= new Intent(ContenidoLibroActivity.this, TextoActivity.class);
						intent.putExtra("urlImagen", tarjeta.getUrlImagen());
						intent.putExtra("textoCompleto", tarjeta.getTextoCompleto());
						intent.putExtra("productId", tarjeta.getProduct_id());
						intent.putExtra("gratis", tarjeta.getGratis());
						tarjeta.setTipo(1);
						Tarjeta.tarjetaSeleccionada= tarjeta;
						break;
					case 2:
						intent= new Intent(ContenidoLibroActivity.this, VideoActivity.class);
						intent.putExtra("urlFragmentoVideo", tarjeta.getUrlFragmentoVideo());
						intent.putExtra("urlCapituloVideo", tarjeta.getUrlCapituloVideo());
						intent.putExtra("urlImagen", tarjeta.getUrlImagen());
						intent.putExtra("productId", tarjeta.getProduct_id());
						intent.putExtra("gratis", tarjeta.getGratis());
						tarjeta.setTipo(2);
						Tarjeta.tarjetaSeleccionada= tarjeta;
						break;
					case 3:
						// As on the YouTube tab, the video opens in the YouTube app.
						intent= new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + tarjeta.getIdVideo()));
						break;
				}
				// Added to every intent, including the YouTube view intent.
				intent.putExtra("Resumen", tarjeta.getResumen());
				startActivity(intent);
			}
		});

		adaptadorLista.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				final Tarjeta tarjeta= tarjetas.get(lista.getChildAdapterPosition(v));
				// The open database connection passes to the dialog. Its buttons close it, and so
				// does cancelling the dialog.
				final AdaptadorBD adaptadorBD= new AdaptadorBD(ContenidoLibroActivity.this);
				adaptadorBD.open();
				// Chooses the dialog by whether this card id is already a favorite in this
				// category. The row position goes along so that only that row is rebound after a
				// change.
				if(adaptadorBD.esFavorito(tarjeta.getId(), categoriaSeleccionada)){
					dialogoEliminar(adaptadorBD, tarjeta, lista.getChildAdapterPosition(v));
				} else{
					dialogoAgregar(adaptadorBD, tarjeta, lista.getChildAdapterPosition(v));
				}
				return true;
			}
		});
	}

	/**
	 * On Sí, removes the card from favorites for the current category and then closes the
	 * database; each exit path closes the connection handed in.
	 */
	public void dialogoEliminar(final AdaptadorBD adaptadorBD, final Tarjeta tarjeta, final int posicion){
		AlertDialog alertDialog = new AlertDialog.Builder(
				ContenidoLibroActivity.this).create();

		// Titulo
		alertDialog.setTitle("Eliminar favorito");

		// Descripcion
		alertDialog.setMessage("¿Eliminar este contenido de favoritos?");

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Sí", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						adaptadorBD.eliminarFavorito(categoriaSeleccionada, tarjeta.getId());
						Toast.makeText(ContenidoLibroActivity.this, "Contenido eliminado de favoritos", Toast.LENGTH_SHORT).show();
						adaptadorBD.close();
						// Rebinds only the affected row so it is drawn again with the new favorite
						// state.
						adaptadorLista.notifyItemChanged(posicion);
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						adaptadorBD.close();
					}
				});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						adaptadorBD.close();
					}
				});

		// Mostrar el mensaje
		alertDialog.show();
	}

	/**
	 * Mirrors dialogoEliminar, but on Sí it inserts the whole card, which was built with the
	 * category it was loaded under.
	 */
	public void dialogoAgregar(final AdaptadorBD adaptadorBD, final Tarjeta tarjeta, final int posicion){
		AlertDialog alertDialog = new AlertDialog.Builder(
				ContenidoLibroActivity.this).create();

		// Titulo
		alertDialog.setTitle("Añadir favorito");

		// Descripcion
		alertDialog.setMessage("¿Añadir este contenido a favoritos?");

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Sí", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				adaptadorBD.insertarFavorito(tarjeta);
				Toast.makeText(ContenidoLibroActivity.this, "Contenido añadido a favoritos", Toast.LENGTH_SHORT).show();
				adaptadorBD.close();
				adaptadorLista.notifyItemChanged(posicion);
			}
		});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				adaptadorBD.close();
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				adaptadorBD.close();
			}
		});

		// Mostrar el mensaje
		alertDialog.show();
	}

	/**
	 * Runs one SOAP 1.1 call on a worker thread and handles the reply on the main thread.
	 * params[0] is the operation name, and the rest must come in name/value pairs, since an odd
	 * count makes params[x+1] go past the end.
	 */
	public class ObtenerRegistros extends AsyncTask<String, Integer, String> {

		final String NAMESPACE = "http://servicio.example/App/Comunicaciones/";
		final String URL = "http://servicio.example/App/Comunicaciones/comunicacion.php";
		Activity activity;
		public ObtenerRegistros(Activity actividad) {
			activity= actividad;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		@Override
		protected String doInBackground(String... params) {
			SoapObject request = new SoapObject(NAMESPACE, params[0]);

			for (int x=1; x<params.length; x+=2) {
				request.addProperty(params[x], params[x+1]);
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
			envelope.setOutputSoapObject(request);

			HttpTransportSE transporte = new HttpTransportSE(URL);
			String resultado=null;

			try {
				// The SOAPAction sent is the endpoint URL plus "/" and the operation name, for
				// example ".../comunicacion.php/obtenerListadoAudio".
				transporte.call(URL + "/" + params[0], envelope);
				// If the call throws, resultado stays null. The JSON parse in onPostExecute then
				// throws, and its catch hides the progress bar and tells the user.
				resultado = envelope.getResponse().toString();
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (XmlPullParserException e) {
			}
			return resultado;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			try {
				JSONObject objeto= new JSONObject(s);
				JSONArray arrayJson= objeto.getJSONArray("Listado");
				// Each array element becomes one Tarjeta tagged with the current category; items
				// are appended, so anything already in tarjetas stays.
				for (int x=0; x<arrayJson.length(); x++){
					Tarjeta tarjeta= new Tarjeta(arrayJson.getJSONObject(x), categoriaSeleccionada);
					tarjetas.add(tarjeta);
				}

				// A new adapter over the filled list replaces the empty one. escucharClick below
				// must run after this line so that the listeners attach to the adapter actually
				// shown.
				adaptadorLista= new AdaptadorRecyclerView(tarjetas, activity, false);

				// Slides the spinner up by its own height while fading it out over 500 ms, then
				// sets it to GONE so it no longer takes up layout space.
				progress.animate()
						.translationY(-progress.getHeight())
						.alpha(0)
						.setDuration(500)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								progress.setVisibility(View.GONE);
							}
						});
				lista.startAnimation(animation);
				escucharClick();
				lista.setAdapter(adaptadorLista);
				lista.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

			} catch (Exception e){
				e.printStackTrace();
				progress.setVisibility(View.GONE);
				Toast.makeText(activity, R.string.error_datos, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if(id==android.R.id.home){
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
