// Stand-in for ksoap2: envelope that carries a SoapObject out and gives back the response value.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    // Texto del primer hijo del elemento de respuesta
    public Object getResponse() {
        return bodyIn;
    }
}
