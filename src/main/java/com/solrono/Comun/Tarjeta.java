/*
 * Card model shared by every list, built either from a server JSON object or from a row of the
 * favourites table, and read-only afterwards except for its type. The JSON constructor copies each
 * known key, while the cursor constructor fills only id, title, image, type and article URL,
 * leaving the other strings null and gratis at 0. A static field carries the last chosen card from
 * one activity to the next.
 */
package com.solrono.Comun;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * Tarjeta de cualquier listado: libro, contenido, vídeo de YouTube, escalada o favorito.
 * Las claves ausentes en el JSON quedan a null (Gratis a 0).
 */
public class Tarjeta {

    // Tarjeta que abre el visor (título de su toolbar)
    public static Tarjeta tarjetaSeleccionada;

    private String id;
    private String titulo;
    private String urlImagen;
    private String resumen;
    private String descripcion;
    private String product_id;
    private int gratis;
    private String urlFragmentoAudio;
    private String urlCapituloAudio;
    private String urlFragmentoVideo;
    private String urlCapituloVideo;
    private String textoCompleto;
    private String idVideo;
    private String fechaPublicacion;
    private String urlArticulo;
    // -1 libros, 0 audio, 1 texto, 2 vídeo, 3 YouTube, 4 escaladas
    private int tipo;

    // Tarjeta vacía (aviso de favoritos sin elementos)
    public Tarjeta() {}

    // Elemento de un Listado del servidor
    public Tarjeta(JSONObject json, int tipo) {
        // optString with a null fallback keeps an absent key as null instead of the empty string
        // the one-argument form returns, so callers can test presence with a null check.
        id = json.optString("Id", null);
        titulo = json.optString("Titulo", null);
        urlImagen = json.optString("UrlImagen", null);
        resumen = json.optString("Resumen", null);
        descripcion = json.optString("Descripcion", null);
        product_id = json.optString("ProductId", null);
        // optInt yields 0 when Gratis is absent or cannot be read as a number.
        gratis = json.optInt("Gratis");
        urlFragmentoAudio = json.optString("UrlFragmentoAudio", null);
        urlCapituloAudio = json.optString("UrlCapituloAudio", null);
        urlFragmentoVideo = json.optString("UrlFragmentoVideo", null);
        urlCapituloVideo = json.optString("UrlCapituloVideo", null);
        textoCompleto = json.optString("TextoCompleto", null);
        idVideo = json.optString("IdVideo", null);
        fechaPublicacion = json.optString("FechaPublicacion", null);
        urlArticulo = json.optString("UrlArticulo", null);
        this.tipo = tipo;
    }

    // Fila de la tabla favoritos (IdRegistro es el id de vídeo en los de YouTube)
    public Tarjeta(Cursor cursor) {
        // getColumnIndex returns -1 for a missing column, so the query feeding this cursor must
        // select these five columns by name.
        id = cursor.getString(cursor.getColumnIndex("IdRegistro"));
        titulo = cursor.getString(cursor.getColumnIndex("Titulo"));
        urlImagen = cursor.getString(cursor.getColumnIndex("UrlImagen"));
        // Tipo uses the same codes listed above the tipo field, so a favourite reopens as the same
        // kind of card.
        tipo = cursor.getInt(cursor.getColumnIndex("Tipo"));
        urlArticulo = cursor.getString(cursor.getColumnIndex("UrlArticulo"));
    }

    public String getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public String getResumen() {
        return resumen;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getProduct_id() {
        return product_id;
    }

    public int getGratis() {
        return gratis;
    }

    public String getUrlFragmentoAudio() {
        return urlFragmentoAudio;
    }

    public String getUrlCapituloAudio() {
        return urlCapituloAudio;
    }

    public String getUrlFragmentoVideo() {
        return urlFragmentoVideo;
    }

    public String getUrlCapituloVideo() {
        return urlCapituloVideo;
    }

    public String getTextoCompleto() {
        return textoCompleto;
    }

    public String getIdVideo() {
        return idVideo;
    }

    public String getFechaPublicacion() {
        return fechaPublicacion;
    }

    public String getUrlArticulo() {
        return urlArticulo;
    }

    public int getTipo() {
        return tipo;
    }

    /**
     * The only setter; every other field is fixed at construction.
     */
    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
}
