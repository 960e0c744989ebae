package com.solrono.Comun;

import org.json.JSONObject;

/**
 * Ejemplo de escalada: su id y la descripción en HTML.
 */
public class EjemploEscalada {

    private int id;
    private String descripcion;

    public EjemploEscalada(JSONObject json) {
        id = json.optInt("Id");
        descripcion = json.optString("Descripcion", null);
    }

    public int getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
