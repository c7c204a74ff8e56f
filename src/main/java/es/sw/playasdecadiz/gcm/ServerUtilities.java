package es.sw.playasdecadiz.gcm;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.content.Context;

import es.sw.playasdecadiz.webservice.json.JSONParser;

/**
 * Comunicación con el servidor de demostración de GCM (CommonUtilities.SERVER_URL).
 */
public final class ServerUtilities {

	/**
	 * Da de baja el dispositivo en el servidor: envía por POST el campo regId a SERVER_URL/unregister
	 * (a la base de la propiedad playas.servidor si está puesta, ver JSONParser.urlReal).
	 */
	public static void unregister(final Context context, final String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		new JSONParser().makeHttpRequest(CommonUtilities.SERVER_URL + "/unregister", "POST", params);
	}
}
