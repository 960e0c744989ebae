// Stand-in server for the app's outside services: the SOAP service (comunicacion.php), the YouTube
// search API and the files under /archivos/. It runs inside the test JVM on 127.0.0.1 and is
// reached as the JVM's HTTP and HTTPS proxy; its answers come from stubs/servidor/datos.json.
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Answers the app's SOAP calls, YouTube searches and file downloads from datos.json and local
 * files, acting as the JVM's proxy and ending each TLS tunnel itself with its own certificate.
 * Unlike the YouTube Data API, the search needs no key, reads only channelId, publishedBefore and
 * maxResults, returns no page token or page info, and gives every video the same thumbnail URL.
 */
public class ServidorSimulado {

    static final String DIR = "stubs/servidor/";
    static final String CLAVE = "servidor";
    static final String CANAL = "UCdinamicasSocialesCanal";

    private static int puerto = 0;
    private static JSONObject datos;
    private static SSLSocketFactory fabricaTls;

    // Arranca el servidor la primera vez y apunta la JVM a él; devuelve su puerto
    public static synchronized int iniciar() {
        if (puerto != 0) {
            return puerto;
        }
        try {
            datos = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "datos.json")), StandardCharsets.UTF_8));
            KeyStore almacen = KeyStore.getInstance("PKCS12");
            try (InputStream is = new FileInputStream(DIR + "servidor.p12")) {
                almacen.load(is, CLAVE.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(almacen, CLAVE.toCharArray());
            SSLContext contexto = SSLContext.getInstance("TLS");
            contexto.init(kmf.getKeyManagers(), null, null);
            fabricaTls = contexto.getSocketFactory();

            ServerSocket servidor = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            hilo(() -> {
                try {
                    while (true) {
                        Socket s = servidor.accept();
                        hilo(() -> atender(s));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            puerto = servidor.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (String protocolo : new String[]{"http", "https"}) {
            System.setProperty(protocolo + ".proxyHost", "127.0.0.1");
            System.setProperty(protocolo + ".proxyPort", String.valueOf(puerto));
        }
        System.setProperty("javax.net.ssl.trustStore", DIR + "servidor.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", CLAVE);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return puerto;
    }

    private static void hilo(Runnable tarea) {
        Thread t = new Thread(tarea);
        t.setDaemon(true);
        t.start();
    }

    // Atiende una petición de proxy: CONNECT (luego TLS) o una petición HTTP en forma absoluta
    private static void atender(Socket s) {
        try (Socket conexion = s) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] linea = leerLinea(in).split(" ");
            int largo = 0;
            for (String c; !(c = leerLinea(in)).isEmpty(); ) {
                if (c.toLowerCase().startsWith("content-length:")) {
                    largo = Integer.parseInt(c.substring(15).trim());
                }
            }
            if (linea[0].equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                SSLSocket tls = (SSLSocket) fabricaTls.createSocket(s, linea[1].split(":")[0], 443, true);
                tls.setUseClientMode(false);
                atender(tls);
                return;
            }
            byte[] cuerpo = in.readNBytes(largo);

            // Quitamos esquema y host
            String destino = linea[1];
            if (destino.contains("://")) {
                int i = destino.indexOf('/', destino.indexOf("://") + 3);
                destino = i < 0 ? "/" : destino.substring(i);
            }
            int q = destino.indexOf('?');
            String ruta = q < 0 ? destino : destino.substring(0, q);
            String consulta = q < 0 ? "" : destino.substring(q + 1);

            int codigo = 200;
            String tipo = "application/octet-stream";
            byte[] respuesta = new byte[0];
            if (ruta.endsWith("/App/Comunicaciones/comunicacion.php") && linea[0].equals("POST")) {
                tipo = "text/xml; charset=utf-8";
                String xml = soap(cuerpo);
                if (xml.contains("<SOAP-ENV:Fault>")) {
                    codigo = 500;
                }
                respuesta = xml.getBytes(StandardCharsets.UTF_8);
            } else if (ruta.equals("/youtube/v3/search")) {
                tipo = "application/json; charset=utf-8";
                respuesta = youtube(consulta).getBytes(StandardCharsets.UTF_8);
            } else if (ruta.startsWith("/archivos/") && ruta.endsWith(".mp4")) {
                // Cualquier vídeo o audio sirve los mismos bytes
                tipo = "video/mp4";
                respuesta = Files.readAllBytes(Paths.get(DIR + "archivos/video.mp4"));
            } else if (ruta.startsWith("/archivos/") && Files.isRegularFile(Paths.get(DIR + ruta.substring(1)))) {
                tipo = ruta.endsWith(".png") ? "image/png" : ruta.endsWith(".pdf") ? "application/pdf" : tipo;
                respuesta = Files.readAllBytes(Paths.get(DIR + ruta.substring(1)));
            } else {
                codigo = 404;
            }
            out.write(("HTTP/1.1 " + codigo + (codigo == 200 ? " OK" : codigo == 404 ? " Not Found" : " Error")
                    + "\r\nContent-Type: " + tipo + "\r\nContent-Length: " + respuesta.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(respuesta);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String leerLinea(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    // Lee el método y sus parámetros del sobre SOAP y devuelve el sobre de respuesta
    private static String soap(byte[] cuerpo) throws Exception {
        XmlPullParserFactory fabrica = XmlPullParserFactory.newInstance();
        fabrica.setNamespaceAware(true);
        XmlPullParser p = fabrica.newPullParser();
        p.setInput(new ByteArrayInputStream(cuerpo), "utf-8");
        while (p.next() != XmlPullParser.START_TAG || !"Body".equals(p.getName())) {
            if (p.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new IOException("Petición sin Body");
            }
        }
        p.nextTag();
        String metodo = p.getName();
        String ns = p.getNamespace();
        Map<String, String> param = new HashMap<>();
        while (p.nextTag() == XmlPullParser.START_TAG) {
            param.put(p.getName(), p.nextText());
        }

        String texto = responder(metodo, param);
        String sobre = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope"
                + " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"" + escapar(ns)
                + "\"><SOAP-ENV:Body>";
        if (texto == null) {
            sobre += "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>Método desconocido: "
                    + escapar(metodo) + "</faultstring></SOAP-ENV:Fault>";
        } else {
            sobre += "<ns1:" + metodo + "Response><return>" + escapar(texto) + "</return></ns1:" + metodo + "Response>";
        }
        return sobre + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // Respuesta de cada método filtrando los datos; null si el método no existe
    private static String responder(String metodo, Map<String, String> p) throws JSONException {
        String libro = p.get("libroSeleccionado");
        switch (metodo) {
            case "obtenerLibros":
                return listado("libros", "Categoria", p.get("categoria"));
            case "obtenerListadoAudio":
                return listado("contenidos", "Categoria", "0", "Libro", libro);
            case "obtenerListadoTexto":
                return listado("contenidos", "Categoria", "1", "Libro", libro);
            case "obtenerListadoVideo":
                return listado("contenidos", "Categoria", "2", "Libro", libro);
            case "obtenerListadoYoutube":
                return listado("contenidos", "Categoria", "3", "Libro", libro);
            case "obtenerFavorito":
                return listado("contenidos", "Id", p.get("id"), "Categoria", p.get("categoria"));
            case "obtenerListadoEscalada":
                return listado("escaladas");
            case "obtenerEjemplosEscalada":
                return listado("ejemplos", "Escalada", p.get("idEscalada"));
            case "obtenerAudioPago":
                return pago(0, p, "UrlCapituloAudio", "UrlCapituloAudio");
            case "obtenerTextoPago":
                return pago(1, p, "UrlCapituloTexto", "TextoCompleto");
            case "obtenerVideoPago":
                return pago(2, p, "UrlCapituloVideo", "UrlCapituloVideo");
            default:
                return null;
        }
    }

    // {"Listado":[...]} con los elementos de la tabla que cumplen los filtros (clave, valor), o "0"
    private static String listado(String tabla, String... filtros) throws JSONException {
        JSONArray todos = datos.getJSONArray(tabla);
        JSONArray lista = new JSONArray();
        for (int i = 0; i < todos.length(); i++) {
            JSONObject item = todos.getJSONObject(i);
            boolean vale = true;
            for (int f = 0; f < filtros.length; f += 2) {
                vale &= String.valueOf(item.opt(filtros[f])).equals(filtros[f + 1]);
            }
            if (vale) {
                JSONObject copia = new JSONObject(item.toString());
                copia.remove("Categoria");
                copia.remove("Libro");
                copia.remove("Escalada");
                // Un capítulo de pago no lleva su URL en el listado
                if (item.optInt("Gratis", 1) == 0) {
                    copia.remove("UrlCapituloAudio");
                    copia.remove("UrlCapituloVideo");
                    copia.remove("TextoCompleto");
                }
                lista.put(copia);
            }
        }
        return lista.length() == 0 ? "0" : new JSONObject().put("Listado", lista).toString();
    }

    // URL del capítulo solo si es gratis; una compra no se puede verificar aquí
    private static String pago(int categoria, Map<String, String> p, String clave, String campo) throws JSONException {
        JSONArray todos = datos.getJSONArray("contenidos");
        for (int i = 0; i < todos.length(); i++) {
            JSONObject item = todos.getJSONObject(i);
            if (item.optInt("Categoria") == categoria && item.optString("ProductId").equals(p.get("productId"))
                    && item.optInt("Gratis") == 1 && "Gratis".equals(p.get("IdCompra"))) {
                return new JSONObject().put(clave, item.getString(campo)).toString();
            }
        }
        return "0";
    }

    // Búsqueda de vídeos del canal, del más reciente al más antiguo
    private static String youtube(String consulta) throws Exception {
        Map<String, String> q = new HashMap<>();
        for (String par : consulta.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) {
                q.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
            }
        }
        Instant limite = q.containsKey("publishedBefore") ? Instant.parse(q.get("publishedBefore")) : Instant.MAX;
        List<JSONObject> videos = new ArrayList<>();
        JSONArray todos = datos.getJSONArray("videos");
        // Any other channelId, or none at all, gives no items here, while the YouTube API would
        // return that channel's videos or general results.
        for (int i = 0; i < todos.length() && CANAL.equals(q.get("channelId")); i++) {
            JSONObject v = todos.getJSONObject(i);
            if (!Instant.parse(v.getString("FechaPublicacion")).isAfter(limite)) {
                videos.add(v);
            }
        }
        // Results always come newest first, whatever the order parameter says; the YouTube API
        // sorts by relevance unless order=date is asked for.
        videos.sort(Comparator.comparing((JSONObject v) -> v.optString("FechaPublicacion")).reversed());
        // Any maxResults is accepted here, where the YouTube API only allows 0 to 50.
        int maximo = q.containsKey("maxResults") ? Integer.parseInt(q.get("maxResults")) : 5;
        JSONArray items = new JSONArray();
        for (JSONObject v : videos.subList(0, Math.min(maximo, videos.size()))) {
            items.put(new JSONObject()
                    .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", v.getString("IdVideo")))
                    .put("snippet", new JSONObject()
                            .put("publishedAt", v.getString("FechaPublicacion"))
                            .put("channelId", CANAL)
                            .put("title", v.getString("Titulo"))
                            .put("thumbnails", new JSONObject().put("high",
                                    new JSONObject().put("url", "http://servidor.example/archivos/miniatura.png")))));
        }
        return new JSONObject().put("items", items).toString();
    }
}
