/*
 * RecyclerView adapter that lists the entries of the static Articulo.ARTICULOS list, showing each
 * title and loading each image with Glide through the Context passed to the constructor. Each
 * ViewHolder registers itself as its row's click listener. On a tap it asks the owning adapter for
 * the current OnItemClickListener and passes itself and its adapter position, so a listener set
 * after rows already exist still receives their taps.
 */
package com.solrono.Adaptadores;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrono.Comun.Articulo;
import com.solrono.R;

public class AdaptadorListadoArticulos extends RecyclerView.Adapter<AdaptadorListadoArticulos.ViewHolder> {

    /**
     * Read again by every ViewHolder at each tap, not copied into the holders; null means taps are
     * ignored.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return listener;
    }

    Context activity;

    @Override
    public int getItemCount()
    {
        // The count comes from the shared static list, so code that changes Articulo.ARTICULOS
        // must notify this adapter, or its positions will no longer match the list.
        return Articulo.ARTICULOS.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_listado, parent, false);

        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        Articulo articulo = Articulo.ARTICULOS.get(position);

        holder.tituloNoticia.setText(articulo.getTitulo());
        // Glide ties the load to the Context given to the constructor, which must therefore be set
        // before any row is bound.
        Glide.with(activity).load(articulo.getUrlImagen()).into(holder.imagenNoticia);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private AdaptadorListadoArticulos padre = null;

        public TextView tituloNoticia;
        public ImageView imagenNoticia;

        public ViewHolder(View itemView, AdaptadorListadoArticulos padre)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            this.padre = padre;
            tituloNoticia = (TextView)itemView.findViewById(R.id.txtTitulo);
            imagenNoticia = (ImageView)itemView.findViewById(R.id.imagenNoticia);
        }

        @Override
        public void onClick(View v)
        {

            OnItemClickListener listener = padre.getOnItemClickListener();
            if (listener != null)
            {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is being
                // removed or the data changed and layout is pending, and the listener receives
                // that value unchanged.
                listener.onItemClick(this, getAdapterPosition());
            }
        }
    }

    /**
     * Tap callback; it receives the tapped holder and its adapter position.
     */
    public interface OnItemClickListener
    {
        public void onItemClick(ViewHolder item, int position);
    }

    public AdaptadorListadoArticulos(Context contexto)
    {
        this.activity = contexto;
    }
}
