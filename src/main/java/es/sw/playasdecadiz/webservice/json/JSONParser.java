package es.sw.playasdecadiz.webservice.json;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import android.util.Log;

/**
 * Cliente de los servicios web de la aplicación: envía la petición por GET o POST y devuelve la
 * respuesta JSON. Nunca devuelve null: ante cualquier fallo devuelve un JSONObject vacío.
 */
public class JSONParser {

	private static final String TAG = "JSONParser";

	/**
	 * Propiedad del sistema con la base del servidor (por ejemplo http://127.0.0.1:8089). Si está
	 * puesta, toda petición va a esa base conservando la ruta y la consulta de la URL.
	 */
	public static final String PROPIEDAD_SERVIDOR = "playas.servidor";

	// Caracteres válidos tal cual en una URL; el resto se codifica (salvo los %XX ya codificados)
	private static final String VALIDOS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
			+ "-._~!$&'()*+,;=:@/?";

	public JSONParser() {
	}

	/**
	 * Convierte una URL tal como aparece en el código ("//host/app/functions/x.php?...") en la URL
	 * que se pide de verdad: con la propiedad playas.servidor, esa base más la ruta y la consulta de
	 * la URL; sin ella, la misma URL (con "http:" delante si no trae esquema). Se codifica lo que no
	 * es válido en una URL (espacios, acentos...) y se deja lo que ya viene codificado.
	 */
	public static String urlReal(String url) {
		String servidor = System.getProperty(PROPIEDAD_SERVIDOR);
		if (servidor != null && servidor.length() > 0) {
			String ruta = url;
			int inicio = url.indexOf("//");
			if (inicio >= 0 && url.substring(0, inicio).matches("([a-zA-Z][a-zA-Z0-9+.-]*:)?")) {
				int fin = inicio + 2;
				while (fin < url.length() && "/?#".indexOf(url.charAt(fin)) < 0) {
					fin++;
				}
				ruta = url.substring(fin);
			}
			if (!ruta.startsWith("/")) {
				ruta = "/" + ruta;
			}
			if (servidor.endsWith("/")) {
				servidor = servidor.substring(0, servidor.length() - 1);
			}
			url = servidor + ruta;
		} else if (url.startsWith("//")) {
			url = "http:" + url;
		}
		return escapar(url);
	}

	private static String escapar(String url) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < url.length()) {
			int c = url.codePointAt(i);
			int n = Character.charCount(c);
			if (c < 128 && VALIDOS.indexOf(c) >= 0) {
				sb.append((char) c);
			} else if (c == '%' && i + 2 < url.length() && esHex(url.charAt(i + 1)) && esHex(url.charAt(i + 2))) {
				sb.append('%');
			} else {
				for (byte b : new String(Character.toChars(c)).getBytes(StandardCharsets.UTF_8)) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
			i += n;
		}
		return sb.toString();
	}

	private static boolean esHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	/**
	 * Hace la petición y devuelve su respuesta JSON. GET lleva los parámetros en la consulta y POST
	 * en el cuerpo (application/x-www-form-urlencoded), ambos en UTF-8.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		HttpURLConnection conexion = null;
		try {
			StringBuilder consulta = new StringBuilder();
			if (params != null) {
				for (NameValuePair p : params) {
					if (consulta.length() > 0) {
						consulta.append('&');
					}
					consulta.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
			}
			boolean post = "POST".equalsIgnoreCase(method);
			String destino = urlReal(url);
			if (!post && consulta.length() > 0) {
				destino += (destino.indexOf('?') < 0 ? "?" : "&") + consulta;
			}
			conexion = (HttpURLConnection) new URL(destino).openConnection();
			conexion.setConnectTimeout(15000);
			conexion.setReadTimeout(30000);
			if (post) {
				conexion.setRequestMethod("POST");
				conexion.setDoOutput(true);
				conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conexion.getOutputStream();
				out.write(consulta.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			InputStream in = conexion.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int leidos;
			while ((leidos = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, leidos);
			}
			in.close();
			return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			Log.e(TAG, "Error en la petición a " + url + ": " + e);
			return new JSONObject();
		} finally {
			if (conexion != null) {
				conexion.disconnect();
			}
		}
	}
}
