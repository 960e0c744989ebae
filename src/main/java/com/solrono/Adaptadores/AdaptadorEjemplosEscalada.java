/*
 * RecyclerView adapter that shows each EjemploEscalada's description, parsed as HTML, in a row
 * inflated from item_ejemplo_escalada. The adapter registers itself as click and long-click
 * listener on every row view it creates, and forwards each event to the outside listener set
 * through setOnClickListener or setOnLongClickListener. Callers only get the tapped View back, so
 * they must work out the position themselves. The list is kept by reference, so changes made to it
 * later show up only after the usual notify calls.
 */
package com.solrono.Adaptadores;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrono.Comun.EjemploEscalada;
import com.solrono.R;

import java.util.ArrayList;

public class AdaptadorEjemplosEscalada extends RecyclerView.Adapter<AdaptadorEjemplosEscalada.ViewHolder> implements View.OnClickListener, View.OnLongClickListener{

    Context context;

    public ArrayList<EjemploEscalada> datos;

    Boolean vacio = false;

    private View.OnClickListener listener;
    private View.OnLongClickListener LongListener;

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView descripcion;

        AdaptadorEjemplosEscalada padre = null;


        public ViewHolder(View itemView, AdaptadorEjemplosEscalada padre) {
            super(itemView);

            if (!vacio){
                this.descripcion = (TextView) itemView.findViewById(R.id.descripcion);
                this.padre = padre;
            }
        }
    }

    public AdaptadorEjemplosEscalada(ArrayList<EjemploEscalada> Datos, Context contexto){
        this.datos = Datos;
        this.context = contexto;

    }

    @Override
    public AdaptadorEjemplosEscalada.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder;

        View itemView = inflater.inflate(R.layout.item_ejemplo_escalada, parent, false);

        // The adapter, not the holder, is the listener, so onClick and onLongClick below receive
        // only the row View and no position.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        holder = new ViewHolder(itemView, this);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final EjemploEscalada item = datos.get(position);
        // Html.fromHtml turns markup in the description into styled text, so tags show as
        // formatting rather than literally.
        holder.descripcion.setText(Html.fromHtml(item.getDescripcion()));
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener){
        this.LongListener = listener;
    }

    @Override
    public long getItemId(int pos){
        // The example's own id is returned; RecyclerView uses it only when stable ids are enabled
        // with setHasStableIds.
        return datos.get(pos).getId();
    }

    @Override
    public boolean onLongClick(View v) {

        if (LongListener != null)
        {
            LongListener.onLongClick(v);
        }

        // Returning true consumes the long press even when no listener is set, so the view does
        // not also fire a click when the finger lifts.
        return true;
    }

    @Override
    public void onClick(View v) {

        if (listener != null)
        {
            listener.onClick(v);
        }
    }
}
