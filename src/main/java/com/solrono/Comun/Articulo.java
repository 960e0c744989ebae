/*
 * Plain data holder for an article's title, image URL and link, plus the static ARTICULOS list
 * shared by the whole app and read by AdaptadorListadoArticulos. The two-argument constructor goes
 * through the setters, so URLs are rewritten at construction as well.
 */
package com.solrono.Comun;

import java.util.ArrayList;

public class Articulo {
    public static ArrayList<Articulo> ARTICULOS=new ArrayList<>();

    String titulo;
    String UrlImagen;
    String link;

    public Articulo(){}

    public Articulo(String titulo, String UrlImagen, String link){
        this.titulo=titulo;
        this.setUrlImagen(UrlImagen);
        this.setLink(link);
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getUrlImagen() {
        return UrlImagen;
    }

    public void setUrlImagen(String UrlImagen) {
        this.UrlImagen = UrlImagen.replace("legacy.example", "site.example");
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link.replace("legacy.example", "site.example");
    }
}
