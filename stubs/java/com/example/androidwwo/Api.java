// Part of the World Weather Online client stand-in: the query and the request its three clients share.
package com.example.androidwwo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import es.sw.playasdecadiz.webservice.json.JSONParser;

final class Api {

	private Api() {
	}

	/** "nombre=valor&..." con los valores puestos (los null se omiten), y format=json al final. */
	static String consulta(String... nombresYValores) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < nombresYValores.length; i += 2) {
				if (nombresYValores[i + 1] != null) {
					sb.append(nombresYValores[i]).append('=')
							.append(URLEncoder.encode(nombresYValores[i + 1], "UTF-8")).append('&');
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.append("format=json").toString();
	}

	/** El objeto "data" de la respuesta del API. */
	static JSONObject datos(String url) throws JSONException {
		return new JSONParser().makeHttpRequest(url, "GET", new ArrayList<NameValuePair>()).getJSONObject("data");
	}

	/** El texto de un weatherDesc. */
	static String descripcion(JSONObject o) throws JSONException {
		return o.getJSONArray("weatherDesc").getJSONObject(0).getString("value");
	}
}
