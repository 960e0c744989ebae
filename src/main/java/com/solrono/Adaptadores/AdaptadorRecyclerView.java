/*
 * RecyclerView adapter for Tarjeta cards that marks each one already saved as a favourite, or, in
 * favourites mode with nothing saved, shows a single notice row. The constructor chooses the mode.
 * A vacio adapter pads the list with one blank Tarjeta, inflates aviso_item with no listeners, and
 * binds nothing. Otherwise each favoritos_item row gets its image through Glide, its title, and an
 * indicator whose visibility comes from an AdaptadorBD lookup. Clicks and long clicks on normal
 * rows reach the adapter and are forwarded with only the View to the outside listeners.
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
import com.solrono.Comun.AdaptadorBD;
import com.solrono.Comun.Tarjeta;
import com.solrono.R;

import java.util.ArrayList;

public class AdaptadorRecyclerView extends RecyclerView.Adapter<AdaptadorRecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener{

    Context context;

    /**
     * Shared by all binds; it is created by the ViewHolder constructor in normal mode, and opened
     * and closed around each lookup in onBindViewHolder.
     */
    AdaptadorBD bd;

    public ArrayList<Tarjeta> datos;
    /**
     * True only for the notice mode chosen in the constructor; it decides which layout is inflated
     * and whether binding does anything.
     */
    Boolean vacio = false;
    Boolean favorito;

    private View.OnClickListener listener;
    private View.OnLongClickListener LongListener;

    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView imagenNoticia;
        TextView tituloNoticia;

        ImageView indicador;

        AdaptadorRecyclerView padre = null;

        public ViewHolder(View itemView, AdaptadorRecyclerView padre) {
            super(itemView);

            if (!vacio){
                imagenNoticia = (ImageView)itemView.findViewById(R.id.imagenNoticia);
                tituloNoticia = (TextView)itemView.findViewById(R.id.txtTitulo);
                indicador = (ImageView)itemView.findViewById(R.id.indicadorFav);

                this.padre = padre;

                // This assigns the adapter's bd field, not a holder field, so each new holder
                // replaces the helper and binds use the latest one.
                bd = new AdaptadorBD(context);
            }
        }
    }

    public AdaptadorRecyclerView(ArrayList<Tarjeta> Datos, Context contexto, Boolean fav){
        this.datos = Datos;
        this.context = contexto;
        this.favorito = fav;

        // Example: an empty list with fav true sets vacio, adds one blank Tarjeta to the caller's
        // own list, and getItemCount returns 1, giving a single notice row; an empty list with fav
        // false stays empty and shows nothing.
        if (datos.size() == 0 && favorito){
            vacio = true;

            datos.add(new Tarjeta());
        }
    }

    @Override
    public AdaptadorRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        ViewHolder holder;



        // The notice row gets no click listeners, so it cannot be tapped or long-pressed.
        if (vacio){
            itemView = inflater.inflate(R.layout.aviso_item, parent, false);
            holder = new ViewHolder(itemView, this);
        }
        else{
            itemView = inflater.inflate(R.layout.favoritos_item, parent, false);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            holder = new ViewHolder(itemView, this);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (!vacio){
            final Tarjeta item = datos.get(position);

            // Opened per bind and closed after the lookup, so no connection stays open between
            // binds.
            bd.open();

            // Type 3 cards are stored under their video id (see insertarFavorito) and other types
            // under getId, so each lookup must use the same key; in favourites mode every row
            // already came from the table, so type 3 rows show the indicator without a query.
            if (item.getTipo() == 3){
                if (favorito){
                    holder.indicador.setVisibility(View.VISIBLE);
                }
                else{
                    if (bd.esFavorito(item.getIdVideo(), item.getTipo()))
                        holder.indicador.setVisibility(View.VISIBLE);
                    else
                        holder.indicador.setVisibility(View.GONE);
                }
            }
            else{
                if (bd.esFavorito(item.getId(), item.getTipo()))
                    holder.indicador.setVisibility(View.VISIBLE);
                else
                    holder.indicador.setVisibility(View.GONE);
            }

            bd.close();

            Glide.with(context).load(item.getUrlImagen()).into(holder.imagenNoticia);

            holder.tituloNoticia.setText(item.getTitulo());
        }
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
        // getId must be a numeric string here, or Long.parseLong throws NumberFormatException;
        // RecyclerView calls this only with stable ids enabled.
        return Long.parseLong(datos.get(pos).getId());
    }

    @Override
    public boolean onLongClick(View v) {

        if (LongListener != null)
        {
            LongListener.onLongClick(v);
        }

        // Consumes the long press, so no click follows it even when no listener is set.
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
