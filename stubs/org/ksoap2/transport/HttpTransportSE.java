// Stand-in for ksoap2: sends a SOAP 1.1 request over HttpURLConnection and reads the answer.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Builds the envelope text itself and puts only the text of the response element's first child, as
 * a String or null, into bodyIn, where ksoap2 parses the reply into SoapPrimitive or SoapObject
 * values; a SOAP Fault here makes call throw a plain IOException rather than a SoapFault.
 */
public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] peticion = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body>"
                + ((SoapObject) envelope.bodyOut).aXml()
                + "</v:Body></v:Envelope>").getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        try {
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            conexion.setRequestProperty("SOAPAction", soapAction);
            conexion.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            try (OutputStream os = conexion.getOutputStream()) {
                os.write(peticion);
            }
            int codigo = conexion.getResponseCode();
            if (codigo >= 400) {
                throw new IOException("HTTP " + codigo);
            }
            try (InputStream is = conexion.getInputStream()) {
                XmlPullParserFactory fabrica = XmlPullParserFactory.newInstance();
                fabrica.setNamespaceAware(true);
                XmlPullParser parser = fabrica.newPullParser();
                parser.setInput(is, "utf-8");
                // Buscamos el Body
                while (parser.next() != XmlPullParser.START_TAG || !"Body".equals(parser.getName())) {
                    if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        throw new XmlPullParserException("Respuesta sin Body");
                    }
                }
                parser.nextTag();
                if ("Fault".equals(parser.getName())) {
                    throw new IOException("SOAP Fault");
                }
                // Primer hijo del elemento de respuesta
                envelope.bodyIn = parser.nextTag() == XmlPullParser.START_TAG ? parser.nextText() : null;
            }
        } finally {
            conexion.disconnect();
        }
    }
}
