/*
 * ListView adapter over a list of Tarjeta that keeps the list itself instead of handing it to
 * ArrayAdapter. getCount and getItem read that list, and getView reuses a recycled row when one is
 * given, or inflates item_listado when none is.
 */
package com.solrono.Adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrono.Comun.Tarjeta;
import com.solrono.R;

import java.util.ArrayList;

public class AdaptadorLista extends ArrayAdapter<Tarjeta> {

    public Context contexto;
    private ArrayList<Tarjeta> datos;

    public AdaptadorLista(Context context, int textViewResourceId, ArrayList<Tarjeta> objetos) {
        // No list is passed to super, so ArrayAdapter's own storage stays empty: the overrides
        // below must read datos, and ArrayAdapter's add or remove would not change what is shown.
        super(context, textViewResourceId);

        this.datos = objetos;
        this.contexto = context;
    }

    @Override
    public int getCount() {
        return datos.size();
    }

    @Override
    public Tarjeta getItem(int position) {
        return datos.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView imagenNoticia;
        TextView tituloNoticia;

        View item = convertView;

        // A null convertView means no row is free for reuse, so a new one is inflated; with a null
        // parent the root's layout parameters from the XML are not applied.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            item = inflater.inflate(R.layout.item_listado, null);
        }

        // No holder is cached, so the child views are looked up again on every call, including for
        // reused rows.
        imagenNoticia = (ImageView) item.findViewById(R.id.imagenNoticia);
        tituloNoticia = (TextView) item.findViewById(R.id.txtTitulo);

        //obtenemos los datos del item para esa posicion
        Tarjeta miTarjeta = datos.get(position);
        imagenNoticia.setImageDrawable(contexto.getDrawable(R.drawable.prueba));
        tituloNoticia.setText("AudiolibroLa clave del éxito - AudiolibroLa clave del éxito - Audiolibro");

        return(item);
    }
}
