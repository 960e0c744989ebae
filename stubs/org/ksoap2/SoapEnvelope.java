// Stand-in for ksoap2: the SOAP envelope with the request object and the response value.
package org.ksoap2;

public class SoapEnvelope {

    // Version SOAP 1.1
    public static final int VER11 = 110;

    // Objeto de la peticion y valor de la respuesta
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
