/*
 * Pages through a YouTube channel's videos, newest first, with the YouTube Data API search
 * endpoint, reading the channel id and API key from string resources. Each call makes one blocking
 * HTTP request, so it must run off Android's main thread, and turns at most ten results into
 * YouTube-type Tarjeta objects. Callers get the next page by passing the publication date of the
 * last card they already hold.
 */
package com.solrono.Comun;

import android.content.Context;

import com.solrono.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Obtiene los vídeos del canal mediante la búsqueda de la API de YouTube Data v3.
 */
public class YoutubeConnector {

    private static final String URL_BUSQUEDA = "https://www.googleapis.com/youtube/v3/search";

    private final String canal;
    private final String clave;

    public YoutubeConnector(Context context) {
        canal = context.getString(R.string.canal_youtube);
        clave = context.getString(R.string.clave_api_youtube);
    }

    // Con null devuelve el bloque más reciente; con una fecha, el bloque anterior a ella
    public ArrayList<Tarjeta> obtenerVideos(String fechaPublicacion) throws IOException, JSONException {
        // Example: with null only these parameters are sent, so the response holds the ten most
        // recent videos of the channel.
        String url = URL_BUSQUEDA + "?part=snippet&channelId=" + canal
                + "&type=video&order=date&maxResults=10&key=" + clave;
        if (fechaPublicacion != null) {
            // The timestamp contains colons and other reserved characters, so it is URL-encoded
            // before being appended.
            url += "&publishedBefore=" + URLEncoder.encode(fechaPublicacion, "UTF-8");
        }

        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        StringBuilder respuesta = new StringBuilder();
        try {
            // A non-200 status becomes an IOException before any body is read, and the finally
            // block still disconnects.
            if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Respuesta de YouTube: " + conexion.getResponseCode());
            }
            BufferedReader lector = new BufferedReader(new InputStreamReader(conexion.getInputStream(), "UTF-8"));
            String linea;
            while ((linea = lector.readLine()) != null) {
                respuesta.append(linea);
            }
            lector.close();
        } finally {
            conexion.disconnect();
        }

        ArrayList<Tarjeta> videos = new ArrayList<>();
        // getJSONArray, getJSONObject and getString throw JSONException when a field is missing,
        // so one malformed item fails the whole block.
        JSONArray items = new JSONObject(respuesta.toString()).getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject snippet = item.getJSONObject("snippet");
            String fecha = snippet.getString("publishedAt");

            // publishedBefore incluye el último vídeo mostrado: no se repite
            if (fecha.equals(fechaPublicacion)) continue;

            JSONObject datos = new JSONObject();
            datos.put("IdVideo", item.getJSONObject("id").getString("videoId"));
            datos.put("Titulo", snippet.getString("title"));
            datos.put("UrlImagen", snippet.getJSONObject("thumbnails").getJSONObject("high").getString("url"));
            datos.put("FechaPublicacion", fecha);
            // The built JSON reuses Tarjeta's own key names, so the card's getters return the
            // video id, title, high-resolution thumbnail and date; 3 is the YouTube type.
            videos.add(new Tarjeta(datos, 3));
        }
        return videos;
    }
}
