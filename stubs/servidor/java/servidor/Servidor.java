// Back-end replacement: stands in for the app's PHP back end (/app/functions/<script>.php), its HTML
// pages and images, the World Weather Online API and the GCM demo server; in memory, from semilla.json.
package servidor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Servidor HTTP en 127.0.0.1. Uso desde las pruebas: {@code Servidor s = Servidor.arrancar(0);}
 * (0 = puerto libre), {@code s.base()} para la propiedad playas.servidor y {@code s.parar()} al final.
 * Cada arranque carga de nuevo la semilla; todo el estado vive en memoria.
 */
public class Servidor {

	private static final Object NULO = JSONObject.NULL;

	private final HttpServer http;
	private final ExecutorService hilos;
	private final String base;
	private final Map<String, List<JSONObject>> tablas = new HashMap<>();
	private final Set<String> registrosGcm = new LinkedHashSet<>();
	private final List<Map<String, String>> pushes = new ArrayList<>();

	private Servidor(int puerto) throws IOException {
		cargarSemilla();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		hilos = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "servidor-playas");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(hilos);
		http.createContext("/", this::atender);
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Arranca el servidor en el puerto dado (0 = uno libre). */
	public static Servidor arrancar(int puerto) throws IOException {
		return new Servidor(puerto);
	}

	/** "http://127.0.0.1:<puerto>", el valor para la propiedad playas.servidor. */
	public String base() {
		return base;
	}

	public void parar() {
		http.stop(0);
		hilos.shutdownNow();
	}

	/** Ids registrados ahora en el servidor de demostración de GCM (/gcm-demo/register y /unregister). */
	public synchronized Set<String> registrosGcm() {
		return new LinkedHashSet<>(registrosGcm);
	}

	/**
	 * Pushes pedidos por insert_mensaje_usuario_en_playa_enviar_push_android.php, en orden: los datos
	 * de GCM (id_emisor, id_receptor, nombre_emisor, id_playa, message) y registration_id del receptor.
	 */
	public synchronized List<Map<String, String>> pushes() {
		return new ArrayList<>(pushes);
	}

	public static void main(String[] args) throws IOException {
		Servidor s = arrancar(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Servidor de playas en " + s.base());
	}

	// ---------------------------------------------------------------- datos

	private void cargarSemilla() throws IOException {
		try (InputStream in = Servidor.class.getResourceAsStream("semilla.json")) {
			JSONObject semilla = new JSONObject(new String(leer(in), StandardCharsets.UTF_8));
			for (String nombre : Arrays.asList("ciudades", "caracteristicas", "playas", "imagenes_playas", "servicios",
					"imagenes_servicios", "noticias", "usuarios", "favoritas", "visitadas", "votos", "comentarios",
					"comentarios_serv", "usuarios_en_playa", "mensajes_usuarios_en_playa", "mensajes")) {
				JSONArray a = semilla.getJSONArray(nombre);
				List<JSONObject> filas = new ArrayList<>();
				for (int i = 0; i < a.length(); i++) {
					filas.add(a.getJSONObject(i));
				}
				tablas.put(nombre, filas);
			}
		} catch (JSONException e) {
			throw new IOException("semilla.json: " + e.getMessage());
		}
	}

	private List<JSONObject> t(String nombre) {
		return tablas.get(nombre);
	}

	/** Filas de la tabla cuyas columnas valen lo dado (comparado como texto). */
	private List<JSONObject> donde(String tabla, Object... columnaValor) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject f : t(tabla)) {
			boolean ok = true;
			for (int i = 0; i < columnaValor.length; i += 2) {
				ok &= String.valueOf(columnaValor[i + 1]).equals(f.optString((String) columnaValor[i], null));
			}
			if (ok) {
				r.add(f);
			}
		}
		return r;
	}

	private JSONObject uno(String tabla, Object... columnaValor) {
		List<JSONObject> r = donde(tabla, columnaValor);
		return r.isEmpty() ? null : r.get(0);
	}

	private int nuevoId(String tabla, String columna) {
		int max = 0;
		for (JSONObject f : t(tabla)) {
			max = Math.max(max, f.optInt(columna));
		}
		return max + 1;
	}

	private static int entero(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static Double real(String s) {
		try {
			return Double.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String ahora() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static boolean vacio(String s) {
		return s == null || s.trim().isEmpty();
	}

	private String nombreUsuario(Object id) {
		JSONObject u = uno("usuarios", "id_usuario", id);
		return u == null ? "Anónimo" : u.optString("nombre_usuario");
	}

	// ---------------------------------------------------------------- HTTP

	private void atender(HttpExchange ex) throws IOException {
		try {
			String ruta = ex.getRequestURI().getRawPath();
			Map<String, String> p = parametros(ex);
			String nombre = ruta.substring(ruta.lastIndexOf('/') + 1);
			if (ruta.endsWith(".php")) {
				JSONObject r;
				synchronized (this) {
					r = script(nombre.substring(0, nombre.length() - 4), p);
				}
				if (r == null) {
					enviar(ex, 404, "application/json; charset=utf-8", "{\"success\":0,\"message\":\"Script desconocido\"}");
				} else {
					enviar(ex, 200, "application/json; charset=utf-8", r.toString());
				}
			} else if (ruta.endsWith(".ashx")) {
				JSONObject r = tiempo(ruta, p);
				enviar(ex, 200, "application/json; charset=utf-8", r.toString());
			} else if (ruta.equals("/gcm-demo/register") || ruta.equals("/gcm-demo/unregister")) {
				String regId = p.get("regId");
				if (vacio(regId)) {
					enviar(ex, 400, "text/plain; charset=utf-8", "");
				} else {
					synchronized (this) {
						if (nombre.equals("register")) {
							registrosGcm.add(regId);
						} else {
							registrosGcm.remove(regId);
						}
					}
					enviar(ex, 200, "application/json; charset=utf-8", "{}");
				}
			} else if (ruta.startsWith("/app/imagenes/") && ruta.endsWith(".png")) {
				// Any .png path under /app/imagenes/ gets a generated 48x48 image in one solid
				// colour, taken from the low 24 bits of the path's hash code, whatever picture the
				// path names.
				enviar(ex, 200, "image/png", png(ruta.hashCode()));
			} else if (ruta.startsWith("/app/functions/") && ruta.endsWith(".html") && !ruta.contains("..")) {
				InputStream in = Servidor.class.getResourceAsStream("paginas/" + ruta.substring("/app/functions/".length()));
				if (in == null) {
					enviar(ex, 404, "text/plain; charset=utf-8", "No encontrado");
				} else {
					try (InputStream pagina = in) {
						enviar(ex, 200, "text/html; charset=utf-8", leer(pagina));
					}
				}
			} else {
				enviar(ex, 404, "text/plain; charset=utf-8", "No encontrado");
			}
		} catch (Exception e) {
			e.printStackTrace();
			enviar(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** Parámetros de la consulta y, si lo hay, del cuerpo application/x-www-form-urlencoded. */
	private static Map<String, String> parametros(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		decodificar(ex.getRequestURI().getRawQuery(), p);
		String tipo = ex.getRequestHeaders().getFirst("Content-Type");
		if (tipo == null || tipo.startsWith("application/x-www-form-urlencoded")) {
			decodificar(new String(leer(ex.getRequestBody()), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void decodificar(String texto, Map<String, String> p) {
		if (texto == null || texto.isEmpty()) {
			return;
		}
		for (String par : texto.split("&")) {
			int igual = par.indexOf('=');
			String clave = igual < 0 ? par : par.substring(0, igual);
			String valor = igual < 0 ? "" : par.substring(igual + 1);
			if (!clave.isEmpty()) {
				p.put(decodificar(clave), decodificar(valor));
			}
		}
	}

	private static String decodificar(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void enviar(HttpExchange ex, int estado, String tipo, String cuerpo) throws IOException {
		enviar(ex, estado, tipo, cuerpo.getBytes(StandardCharsets.UTF_8));
	}

	private static void enviar(HttpExchange ex, int estado, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
		if (cuerpo.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(cuerpo);
			}
		}
	}

	private static byte[] leer(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	// ---------------------------------------------------------------- scripts PHP

	private static JSONObject respuesta(int success, String mensaje) throws JSONException {
		return new JSONObject().put("success", success).put("message", mensaje);
	}

	private static JSONObject respuesta(String clave, List<JSONObject> filas) throws JSONException {
		return new JSONObject().put("success", 1).put(clave, new JSONArray(filas));
	}

	/** La respuesta del script, o null si no existe. */
	private JSONObject script(String nombre, Map<String, String> p) throws JSONException {
		int usuario = entero(p.getOrDefault("idUsuario", "0"));
		switch (nombre) {
		// -------- listas de playas
		case "get_all_playas":
			return playas(t("playas"), usuario, false);
		case "get_playas_minus":
			return playas(conCaracteristicas(t("playas"), Arrays.asList("1")), usuario, false);
		case "get_playas_favoritas":
		case "get_mis_playas_favoritas":
			return playas(playasDe(donde("favoritas", "id_usuario", usuario)), usuario, false);
		case "get_playas_visitadas":
		case "get_mis_playas_visitadas":
			return playas(playasDe(donde("visitadas", "id_usuario", usuario)), usuario, false);
		case "get_mis_playas_votadas":
			return playas(playasDe(donde("votos", "id_usuario", usuario)), usuario, false);
		case "get_playas_mas_visitas": {
			List<JSONObject> l = new ArrayList<>(t("playas"));
			l.sort(Comparator.comparingInt((JSONObject f) -> -donde("visitadas", "id_playa", f.optInt("id")).size()));
			return playas(l, usuario, true);
		}
		case "get_playas_mas_gustan": {
			List<JSONObject> l = new ArrayList<>(t("playas"));
			l.sort(Comparator.comparingDouble((JSONObject f) -> -f.optDouble("valoracion", 0)));
			return playas(l, usuario, false);
		}
		case "get_playas_ult_visitas": {
			List<JSONObject> l = new ArrayList<>();
			Map<JSONObject, String> ultima = new HashMap<>();
			for (JSONObject f : t("playas")) {
				for (JSONObject v : donde("visitadas", "id_playa", f.optInt("id"))) {
					if (!ultima.containsKey(f) || v.optString("fecha").compareTo(ultima.get(f)) > 0) {
						ultima.put(f, v.optString("fecha"));
					}
				}
				if (ultima.containsKey(f)) {
					l.add(f);
				}
			}
			l.sort(Comparator.comparing((JSONObject f) -> ultima.get(f)).reversed());
			return playas(l, usuario, false);
		}
		case "get_playas_cercanas": {
			Double lat1 = real(p.getOrDefault("lat1", "")), lon1 = real(p.getOrDefault("lon1", ""));
			Double lat2 = real(p.getOrDefault("lat2", "")), lon2 = real(p.getOrDefault("lon2", ""));
			if (lat1 == null || lon1 == null || lat2 == null || lon2 == null) {
				return respuesta(0, "Faltan las coordenadas");
			}
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject f : t("playas")) {
				double lat = f.optDouble("latitud"), lon = f.optDouble("longitud");
				if (lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2) && lon >= Math.min(lon1, lon2)
						&& lon <= Math.max(lon1, lon2)) {
					l.add(f);
				}
			}
			return playas(l, usuario, false);
		}
		case "get_playas_by_atributos": {
			List<String> ids = new ArrayList<>();
			for (String id : p.getOrDefault("filter", "").split("\\.")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
			return playas(conCaracteristicas(t("playas"), ids), usuario, false);
		}
		// -------- referencias
		case "get_all_ciudades": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : t("ciudades")) {
				l.add(new JSONObject().put("id_ciudad", c.getInt("id_ciudad")).put("nombre_ciudad", c.getString("nombre_ciudad")));
			}
			return respuesta("ciudades", l);
		}
		case "get_all_caracteristicas":
			return respuesta("caracteristicas", t("caracteristicas"));
		case "get_all_noticias":
			return respuesta("noticias", t("noticias"));
		// -------- detalle de playa
		case "get_imagenes_playa": {
			String id = p.getOrDefault("id", "");
			return respuesta("imagenes_playas", imagenes(donde("imagenes_playas", "id_playa", id))).put("carac",
					new JSONArray(caracteristicas(id)));
		}
		case "get_all_imagenes_playas":
			return respuesta("imagenes_playas", imagenes(t("imagenes_playas")));
		case "get_caract_playa":
			return respuesta("carac", caracteristicas(p.getOrDefault("id", "")));
		case "rating_playa": {
			JSONObject playa = uno("playas", "id", p.getOrDefault("id", ""));
			Double valoracion = real(p.getOrDefault("valoracion", ""));
			int votos = entero(p.getOrDefault("numVotos", ""));
			if (playa == null || valoracion == null || votos < 0) {
				return respuesta(0, "Datos incorrectos");
			}
			playa.put("valoracion", valoracion).put("num_votos", votos);
			Double valor = real(p.getOrDefault("valUsuario", ""));
			if (usuario > 0 && valor != null) {
				t("votos").removeAll(donde("votos", "id_usuario", usuario, "id_playa", playa.getInt("id")));
				t("votos").add(new JSONObject().put("id_usuario", usuario).put("id_playa", playa.getInt("id"))
						.put("valor", valor).put("fecha", ahora()));
			}
			return respuesta(1, "Valoración guardada");
		}
		case "insert_playa_favorita":
			return marcar("favoritas", "id_favorita", "playa_favorita", usuario, p);
		case "delete_playa_favorita":
			return desmarcar("favoritas", usuario, p);
		case "insert_playa_visitada":
			return marcar("visitadas", "id_visitada", "playa_visitada", usuario, p);
		case "delete_playa_visitada":
			return desmarcar("visitadas", usuario, p);
		case "get_servicios_by_id_playa": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject s : donde("servicios", "id_playa", p.getOrDefault("id", ""))) {
				l.add(new JSONObject(s.toString()).put("imagen_previa", base + s.getString("imagen_previa")));
			}
			return respuesta("servicios", l);
		}
		case "get_comentarios_playa":
			return respuesta("comentarios", comentarios(donde("comentarios", "id_playa", p.getOrDefault("id", ""))));
		case "insert_comentario":
			return comentar("comentarios", "id_playa", uno("playas", "id", p.getOrDefault("idplaya", "")), p);
		// -------- servicios
		case "get_imagenes_servicios":
			return respuesta("imagenes_servicios", imagenes(donde("imagenes_servicios", "id_servicio", p.getOrDefault("id", ""))));
		case "get_comentarios_serv":
			return respuesta("comentarios", comentarios(donde("comentarios_serv", "id_servicio", p.getOrDefault("id", ""))));
		case "insert_comentario_serv":
			return comentar("comentarios_serv", "id_servicio", uno("servicios", "id", p.getOrDefault("idserv", "")), p);
		// -------- usuarios
		case "login_usuario_new": {
			JSONObject u = porEmail(p.get("email"));
			if (u == null) {
				return respuesta(2, "El usuario no existe");
			}
			if (!u.getString("pass").equals(p.get("pass"))) {
				return respuesta(3, "Contraseña incorrecta");
			}
			String regId = p.get("regID");
			if (!vacio(regId) && !regId.equals("0")) {
				u.put("codigo_gcm", regId);
			}
			return respuesta("usuario", Arrays.asList(new JSONObject().put("id_usuario", u.getInt("id_usuario"))
					.put("nombre_usuario", u.getString("nombre_usuario")).put("apellidos", u.getString("apellidos"))
					.put("email", u.getString("email"))));
		}
		case "registra_usuario": {
			String email = p.get("email");
			if (vacio(email) || vacio(p.get("pass")) || vacio(p.get("nombre"))) {
				return respuesta(0, "Faltan datos");
			}
			if (porEmail(email) != null) {
				return respuesta(2, "Este email ya está registrado");
			}
			int id = nuevoId("usuarios", "id_usuario");
			t("usuarios").add(new JSONObject().put("id_usuario", id).put("nombre_usuario", p.get("nombre"))
					.put("apellidos", p.getOrDefault("apell", "")).put("email", email.trim()).put("pass", p.get("pass"))
					.put("origen", p.getOrDefault("origen", "app")).put("codigo_gcm", ""));
			return respuesta("usuario", Arrays.asList(new JSONObject().put("id_usuario", id)));
		}
		case "registra_usuario_GCM": {
			JSONObject u = uno("usuarios", "id_usuario", usuario);
			if (u == null || vacio(p.get("regGCM"))) {
				return respuesta(0, "Usuario desconocido");
			}
			u.put("codigo_gcm", p.get("regGCM"));
			return respuesta(1, "Registro GCM guardado");
		}
		case "get_info_usuario": {
			JSONObject u = porEmail(p.get("email"));
			if (u == null) {
				return respuesta(0, "El email no está registrado");
			}
			return respuesta("usuario", Arrays.asList(new JSONObject().put("id_usuario", u.getInt("id_usuario"))
					.put("nombre_usuario", u.getString("nombre_usuario")).put("email", u.getString("email"))
					.put("pass", u.getString("pass"))));
		}
		// -------- presencia en la playa y chat
		case "insert_usuario_en_playa": {
			JSONObject u = uno("usuarios", "id_usuario", p.getOrDefault("idusuario", ""));
			JSONObject playa = uno("playas", "id", p.getOrDefault("idplaya", ""));
			if (u == null || playa == null) {
				return respuesta(0, "Datos incorrectos");
			}
			String llegada = vacio(p.get("fecha_llegada")) ? ahora() : p.get("fecha_llegada");
			for (JSONObject f : donde("usuarios_en_playa", "id_usuario", u.getInt("id_usuario"))) {
				if (f.isNull("fecha_fin")) {
					f.put("fecha_fin", llegada);
				}
			}
			t("usuarios_en_playa").add(new JSONObject().put("id", nuevoId("usuarios_en_playa", "id"))
					.put("id_usuario", u.getInt("id_usuario")).put("id_playa", playa.getInt("id"))
					.put("fecha_llegada", llegada).put("fecha_fin", NULO));
			return respuesta(1, "Usuario en la playa");
		}
		case "delete_usuario_en_playa": {
			JSONObject u = uno("usuarios", "id_usuario", p.getOrDefault("idusuario", ""));
			if (u == null) {
				return respuesta(0, "Usuario desconocido");
			}
			String fin = vacio(p.get("fecha_fin")) ? ahora() : p.get("fecha_fin");
			for (JSONObject f : donde("usuarios_en_playa", "id_usuario", u.getInt("id_usuario"), "id_playa",
					p.getOrDefault("idplaya", ""))) {
				if (f.isNull("fecha_fin")) {
					f.put("fecha_fin", fin);
				}
			}
			return respuesta(1, "Usuario fuera de la playa");
		}
		case "get_usuarios_en_playa": {
			String yo = p.getOrDefault("id_usuario", "");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject f : donde("usuarios_en_playa", "id_playa", p.getOrDefault("id_playa", ""))) {
				if (f.isNull("fecha_fin") && !f.optString("id_usuario").equals(yo)) {
					JSONObject u = uno("usuarios", "id_usuario", f.getInt("id_usuario"));
					l.add(new JSONObject().put("id_usuario", f.getInt("id_usuario")).put("id_playa", f.getInt("id_playa"))
							.put("nombre_usuario", nombreUsuario(f.getInt("id_usuario")))
							.put("CodigoC2DM", u == null ? "" : u.optString("codigo_gcm"))
							.put("fecha_llegada", f.getString("fecha_llegada")));
				}
			}
			return l.isEmpty() ? respuesta(0, "No hay más usuarios en esta playa") : respuesta("usuarios", l);
		}
		case "insert_mensaje_usuario_en_playa": {
			JSONObject emisor = uno("usuarios", "id_usuario", p.getOrDefault("idusuario_emisor", ""));
			int receptor = entero(p.getOrDefault("idusuario_receptor", ""));
			int playa = entero(p.getOrDefault("idplaya", ""));
			if (emisor == null || receptor < 0 || playa < 0 || vacio(p.get("mensaje"))) {
				return respuesta(0, "Datos incorrectos");
			}
			String nombreReceptor = uno("usuarios", "id_usuario", receptor) != null ? nombreUsuario(receptor)
					: p.getOrDefault("nombre_receptor", "");
			t("mensajes_usuarios_en_playa").add(new JSONObject().put("id", nuevoId("mensajes_usuarios_en_playa", "id"))
					.put("id_usuario_emisor", emisor.getInt("id_usuario")).put("id_usuario_receptor", receptor)
					.put("id_playa", playa).put("texto_mensaje", p.get("mensaje"))
					.put("fecha_entrada", vacio(p.get("fecha_entrada")) ? ahora() : p.get("fecha_entrada"))
					.put("nombre_usuario_emisor", emisor.getString("nombre_usuario"))
					.put("nombre_usuario_receptor", nombreReceptor));
			return respuesta(1, "Mensaje guardado");
		}
		case "insert_mensaje_usuario_en_playa_enviar_push_android": {
			int emisor = entero(p.getOrDefault("idusuario_emisor", ""));
			int receptor = entero(p.getOrDefault("idusuario_receptor", ""));
			int playa = entero(p.getOrDefault("idplaya", ""));
			if (emisor < 0 || receptor < 0 || playa < 0) {
				return respuesta(0, "Datos incorrectos");
			}
			JSONObject u = uno("usuarios", "id_usuario", receptor);
			Map<String, String> push = new LinkedHashMap<>();
			push.put("id_emisor", String.valueOf(emisor));
			push.put("id_receptor", String.valueOf(receptor));
			push.put("nombre_emisor", p.getOrDefault("nombre_emisor", nombreUsuario(emisor)));
			push.put("id_playa", String.valueOf(playa));
			push.put("message", p.getOrDefault("mensaje", ""));
			push.put("registration_id", u == null ? "" : u.optString("codigo_gcm"));
			// The push is only appended to pushes for the tests to read. Nothing is sent to GCM or
			// to any device, though the reply still reports success.
			pushes.add(push);
			return respuesta(1, "Push enviado");
		}
		case "get_mensajes_usuarios_en_playa": {
			String yo = p.getOrDefault("id_usuario_emisor", ""), otro = p.getOrDefault("id_usuario_receptor", "");
			String playa = p.getOrDefault("id_playa", "");
			List<JSONObject> l = new ArrayList<>(donde("mensajes_usuarios_en_playa", "id_usuario_emisor", yo,
					"id_usuario_receptor", otro, "id_playa", playa));
			l.addAll(donde("mensajes_usuarios_en_playa", "id_usuario_emisor", otro, "id_usuario_receptor", yo,
					"id_playa", playa));
			if (yo.equals(otro)) {
				l = new ArrayList<>(new LinkedHashSet<>(l));
			}
			l.sort(Comparator.comparing((JSONObject f) -> f.optString("fecha_entrada")).thenComparingInt(f -> f.optInt("id")));
			return respuesta("mensajes_usuarios", l);
		}
		case "get_mensajes_recibidos":
			return respuesta("mensajes", donde("mensajes", "id_usuario", usuario));
		default:
			return null;
		}
	}

	private JSONObject porEmail(String email) {
		if (vacio(email)) {
			return null;
		}
		for (JSONObject u : t("usuarios")) {
			if (u.optString("email").equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	/** Las playas de las filas (favoritas, visitadas, votos), sin repetir y en su orden. */
	private List<JSONObject> playasDe(List<JSONObject> filas) {
		Set<JSONObject> l = new LinkedHashSet<>();
		for (JSONObject f : filas) {
			JSONObject playa = uno("playas", "id", f.optInt("id_playa"));
			if (playa != null) {
				l.add(playa);
			}
		}
		return new ArrayList<>(l);
	}

	/** Las playas que tienen todas las características dadas. */
	private static List<JSONObject> conCaracteristicas(List<JSONObject> playas, List<String> ids) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject f : playas) {
			List<String> tiene = new ArrayList<>();
			JSONArray a = f.optJSONArray("caracteristicas");
			for (int i = 0; a != null && i < a.length(); i++) {
				tiene.add(a.optString(i));
			}
			if (tiene.containsAll(ids)) {
				l.add(f);
			}
		}
		return l;
	}

	private List<JSONObject> caracteristicas(String idPlaya) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONObject playa = uno("playas", "id", idPlaya);
		JSONArray a = playa == null ? new JSONArray() : playa.getJSONArray("caracteristicas");
		for (int i = 0; i < a.length(); i++) {
			l.add(new JSONObject().put("id", a.getInt(i)));
		}
		return l;
	}

	/** {"success":1,"playas":[...]} con cada fila "Lugar" completa y las columnas del usuario. */
	private JSONObject playas(List<JSONObject> filas, int usuario, boolean conUrlImagen) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject f : filas) {
			int id = f.getInt("id");
			JSONObject ciudad = uno("ciudades", "id_ciudad", f.getInt("id_ciudad"));
			JSONObject r = new JSONObject().put("id", id).put("nombre", f.getString("nombre"))
					.put("descripcion", f.optString("descripcion")).put("id_ciudad", f.getInt("id_ciudad"))
					.put("nombre_ciudad", ciudad == null ? "" : ciudad.getString("nombre_ciudad"))
					.put("latitud", f.getDouble("latitud")).put("longitud", f.getDouble("longitud"))
					.put("valoracion", f.optDouble("valoracion", 0)).put("num_votos", f.optInt("num_votos"));
			for (String k : Arrays.asList("tipo_arena", "grado_urba", "grado_ocupa", "condiciones_agua", "longitud_playa",
					"anchura_media")) {
				r.put(k, f.optString(k));
			}
			r.put("imagen_previa", base + f.optString("imagen_previa"));
			JSONObject voto = usuario > 0 ? uno("votos", "id_usuario", usuario, "id_playa", id) : null;
			JSONObject favorita = usuario > 0 ? uno("favoritas", "id_usuario", usuario, "id_playa", id) : null;
			JSONObject visita = usuario > 0 ? uno("visitadas", "id_usuario", usuario, "id_playa", id) : null;
			r.put("val_user", voto == null ? NULO : voto.get("valor"));
			r.put("fecha_user", voto == null ? NULO : voto.get("fecha"));
			r.put("id_favo", favorita == null ? NULO : favorita.get("id_favorita"));
			r.put("id_visit", visita == null ? NULO : visita.get("id_visitada"));
			if (conUrlImagen) {
				r.put("url_imagen", base + f.optString("imagen_previa"));
			}
			l.add(r);
		}
		return respuesta("playas", l);
	}

	/** Inserta una favorita o una visita (una por usuario y playa): 1 con [{id}]. */
	private JSONObject marcar(String tabla, String columnaId, String clave, int usuario, Map<String, String> p)
			throws JSONException {
		JSONObject playa = uno("playas", "id", p.getOrDefault("idPlaya", ""));
		if (playa == null || usuario < 0) {
			return respuesta(0, "Datos incorrectos");
		}
		JSONObject f = uno(tabla, "id_usuario", usuario, "id_playa", playa.getInt("id"));
		if (f == null) {
			f = new JSONObject().put(columnaId, nuevoId(tabla, columnaId)).put("id_usuario", usuario)
					.put("id_playa", playa.getInt("id")).put("fecha", ahora());
			t(tabla).add(f);
		}
		return respuesta(clave, Arrays.asList(new JSONObject().put(columnaId, f.getInt(columnaId))));
	}

	/** Borra la favorita o la visita del usuario en la playa: 2. */
	private JSONObject desmarcar(String tabla, int usuario, Map<String, String> p) throws JSONException {
		if (usuario < 0 || entero(p.getOrDefault("idPlaya", "")) < 0) {
			return respuesta(0, "Datos incorrectos");
		}
		t(tabla).removeAll(donde(tabla, "id_usuario", usuario, "id_playa", entero(p.get("idPlaya"))));
		return respuesta(2, "Borrada");
	}

	private List<JSONObject> comentarios(List<JSONObject> filas) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject f : filas) {
			l.add(new JSONObject().put("id_comentario", f.getInt("id_comentario")).put("comentario", f.getString("comentario"))
					.put("fecha_creacion", f.getString("fecha_creacion"))
					.put("nombre_usuario", nombreUsuario(f.getInt("id_usuario"))));
		}
		return l;
	}

	/** Inserta un comentario: 1 con [{id_comentario}], 2 si el usuario ya escribió ese texto ahí. */
	private JSONObject comentar(String tabla, String columna, JSONObject destino, Map<String, String> p)
			throws JSONException {
		String texto = p.get("comentario");
		int usuario = entero(p.getOrDefault("idusuario", ""));
		if (destino == null || vacio(texto) || usuario < 0) {
			return respuesta(0, "Datos incorrectos");
		}
		int id = destino.getInt("id");
		if (uno(tabla, columna, id, "id_usuario", usuario, "comentario", texto) != null) {
			return respuesta(2, "Comentario duplicado");
		}
		int nuevo = nuevoId(tabla, "id_comentario");
		t(tabla).add(new JSONObject().put("id_comentario", nuevo).put(columna, id).put("id_usuario", usuario)
				.put("comentario", texto).put("fecha_creacion", ahora()));
		return respuesta("comentario", Arrays.asList(new JSONObject().put("id_comentario", nuevo)));
	}

	private List<JSONObject> imagenes(List<JSONObject> filas) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject f : filas) {
			l.add(new JSONObject(f.toString()).put("url_imagen", base + f.getString("url_imagen")));
		}
		return l;
	}

	// ---------------------------------------------------------------- API del tiempo

	/**
	 * Respuesta con la forma de World Weather Online para q=lat,lon: el tiempo de la ciudad de la
	 * semilla más cercana, num_of_days días desde hoy (1 por omisión) y 24/tp franjas por día.
	 */
	private JSONObject tiempo(String ruta, Map<String, String> p) throws JSONException {
		String[] q = p.getOrDefault("q", "").split(",");
		Double lat = q.length == 2 ? real(q[0]) : null, lon = q.length == 2 ? real(q[1]) : null;
		// Any non-empty key is accepted without checking its value, while World Weather Online
		// rejects keys it does not recognise. A q that is not exactly "lat,lon" gets the location
		// error here, whereas the real service also resolves place names.
		if (lat == null || lon == null || vacio(p.get("key"))) {
			return new JSONObject().put("data", new JSONObject().put("error",
					new JSONArray().put(new JSONObject().put("msg", "Unable to find any matching weather location to the query submitted!"))));
		}
		// The forecast is always that of the seeded city nearest by squared degree difference, not
		// one computed for the queried point itself.
		JSONObject ciudad = null;
		double mejor = Double.MAX_VALUE;
		for (JSONObject c : t("ciudades")) {
			double d = Math.pow(c.getDouble("latitud") - lat, 2) + Math.pow(c.getDouble("longitud") - lon, 2);
			if (d < mejor) {
				mejor = d;
				ciudad = c;
			}
		}
		JSONObject tiempo = ciudad.getJSONObject("tiempo");
		JSONArray dias = tiempo.getJSONArray("dias");
		int numDias = Math.max(1, Math.min(entero(p.getOrDefault("num_of_days", "1")), 15));
		int tp = entero(p.getOrDefault("tp", "24"));
		int franjas = tp > 0 && tp <= 24 ? 24 / tp : 1;
		JSONObject actual = new JSONObject().put("observation_time", new SimpleDateFormat("hh:mm a").format(new Date()))
				.put("temp_C", tiempo.getString("temp_C")).put("weatherDesc", desc(tiempo.getString("weatherDesc")))
				.put("humidity", tiempo.getString("humidity")).put("pressure", tiempo.getString("pressure"))
				.put("windspeedKmph", dias.getJSONObject(0).getString("windspeedKmph"))
				.put("winddir16Point", dias.getJSONObject(0).getString("winddir16Point"));
		JSONArray weather = new JSONArray();
		Calendar dia = Calendar.getInstance();
		for (int i = 0; i < numDias; i++) {
			// Days beyond the seeded list repeat it from the start. With 3 seeded days and
			// num_of_days 5, days 4 and 5 reuse seeded days 1 and 2, whereas the real service
			// returns a distinct forecast for each date.
			JSONObject d = dias.getJSONObject(i % dias.length());
			String viento = d.getString("winddir16Point"), kmph = d.getString("windspeedKmph");
			JSONArray horas = new JSONArray();
			for (int h = 0; h < franjas; h++) {
				// Every hourly slot repeats the day's values, with tempC set to the day's maximum
				// and gusts derived as wind speed times 1.4 (20 km/h gives 28). The real service
				// returns a separate forecast for each slot.
				horas.put(new JSONObject().put("time", String.valueOf(h * (24 / franjas) * 100))
						.put("tempC", d.getString("tempMaxC")).put("precipMM", d.getString("precipMM"))
						.put("winddir16Point", viento).put("windspeedKmph", kmph)
						.put("WindGustKmph", String.valueOf(Math.round(Integer.parseInt(kmph) * 1.4)))
						.put("weatherDesc", desc(d.getString("weatherDesc"))).put("humidity", tiempo.getString("humidity"))
						.put("pressure", tiempo.getString("pressure")).put("sigHeight_m", tiempo.getString("sigHeight_m"))
						.put("swellHeight_m", tiempo.getString("swellHeight_m")).put("swellDir", tiempo.getString("swellDir"))
						.put("swellPeriod_secs", tiempo.getString("swellPeriod_secs"))
						.put("waterTemp_C", tiempo.getString("waterTemp_C")));
			}
			weather.put(new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd").format(dia.getTime()))
					.put("tempMaxC", d.getString("tempMaxC")).put("tempMinC", d.getString("tempMinC"))
					.put("maxtempC", d.getString("tempMaxC")).put("mintempC", d.getString("tempMinC"))
					.put("precipMM", d.getString("precipMM")).put("winddirection", viento).put("winddir16Point", viento)
					.put("windspeedKmph", kmph).put("weatherDesc", desc(d.getString("weatherDesc")))
					.put("astronomy", new JSONArray().put(new JSONObject().put("sunrise", tiempo.getString("sunrise"))
							.put("sunset", tiempo.getString("sunset"))))
					.put("hourly", horas));
			dia.add(Calendar.DAY_OF_MONTH, 1);
		}
		JSONObject data = new JSONObject()
				.put("request", new JSONArray().put(new JSONObject().put("type", "LatLon").put("query", "Lat " + lat + " and Lon " + lon)))
				.put("weather", weather);
		if (!ruta.endsWith("marine.ashx")) {
			data.put("current_condition", new JSONArray().put(actual));
		}
		return new JSONObject().put("data", data);
	}

	private static JSONArray desc(String valor) throws JSONException {
		return new JSONArray().put(new JSONObject().put("value", valor));
	}

	// ---------------------------------------------------------------- imágenes

	/** Un PNG de 48x48 de un color liso sacado de la semilla dada. */
	private static byte[] png(int semilla) throws IOException {
		int lado = 48;
		byte[] filas = new byte[lado * (1 + lado * 3)];
		for (int y = 0, i = 0; y < lado; y++) {
			filas[i++] = 0;
			for (int x = 0; x < lado; x++) {
				filas[i++] = (byte) (semilla >> 16);
				filas[i++] = (byte) (semilla >> 8);
				filas[i++] = (byte) semilla;
			}
		}
		ByteArrayOutputStream comprimido = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(comprimido)) {
			z.write(filas);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		trozo(png, "IHDR", new byte[] { 0, 0, 0, (byte) lado, 0, 0, 0, (byte) lado, 8, 2, 0, 0, 0 });
		trozo(png, "IDAT", comprimido.toByteArray());
		trozo(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void trozo(ByteArrayOutputStream png, String tipo, byte[] datos) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(tipo.getBytes(StandardCharsets.US_ASCII));
		crc.update(datos);
		escribirEntero(png, datos.length);
		png.write(tipo.getBytes(StandardCharsets.US_ASCII));
		png.write(datos);
		escribirEntero(png, (int) crc.getValue());
	}

	private static void escribirEntero(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
