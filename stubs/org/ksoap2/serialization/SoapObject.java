// Stand-in for ksoap2: a SOAP method call (namespace, name and its properties in order).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes its own XML in aXml; addProperty returns void here, unlike ksoap2, where it returns the
 * SoapObject so calls can be chained.
 */
public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<Object[]> propiedades = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(String nombre, Object valor) {
        propiedades.add(new Object[]{nombre, valor});
    }

    // Elemento del metodo con un hijo por propiedad
    public String aXml() {
        StringBuilder sb = new StringBuilder("<n0:" + name + " xmlns:n0=\"" + escapar(namespace) + "\">");
        for (Object[] p : propiedades) {
            sb.append('<').append(p[0]).append('>')
                    .append(escapar(p[1] == null ? "" : p[1].toString()))
                    .append("</").append(p[0]).append('>');
        }
        return sb.append("</n0:").append(name).append('>').toString();
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
