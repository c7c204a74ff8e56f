/*
 * Collects the fixed strings the app shares: the GCM sender and demo-server settings, the
 * broadcast action and extra key used to pass messages to the interface, absolute URLs for tide,
 * wind, weather and map pages, and one URL constant per server script built from a common prefix.
 * The one method, displayMessage, wraps a text in an Intent with DISPLAY_MESSAGE_ACTION under the
 * EXTRA_MESSAGE key and broadcasts it through the given Context, so any receiver registered for
 * that action can read the text back with the same key.
 */
package es.sw.playasdecadiz.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public final class CommonUtilities {
	
    /**
     * Every url_ constant below is this prefix followed by a script name; for example
     * url_all_playas becomes this value plus get_all_playas.php. Changing it therefore moves all
     * of those endpoints at once. The value starts with two slashes and carries no scheme, unlike
     * the DATOS_ and MAPA_ constants, which spell out http in full.
     */
    public static final String HOST_URL = "//beachguide.example/app/functions/";

    /**
     * Base URL of the Demo Server (such as http://my_host:8080/gcm-demo)
     */
    public static final String SERVER_URL = "http://10.0.2.2:8081/gcm-demo";

    /**
     * Identificador del proyecto asignado por Google
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Etiqueta para debugar la aplicación
     */
    public static final String TAG = "RegistrarActivity";

    /**
     * Difusión de mensaje para actualizar a la APP durante el registro
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";

    /**
     * Event name kept as a plain string; senders and listeners must use exactly this text to match
     * each other.
     */
    public static final String EVENTO_RECIBIR_MENSAJE = "evento-recibir-mensaje";
    
    /**
     * These tide, wind and weather page addresses are written out in full and do not use HOST_URL,
     * so a change of host has to be repeated here.
     */
    public static final String DATOS_MAREAS_TABLA_URL = "http://beachguide.example/app/functions/aemet/mareas_tabla.html";
    public static final String DATOS_MAREAS_URL = "http://beachguide.example/app/functions/aemet/mareas.html";
    public static final String DATOS_TABLA_CADIZ_URL = "http://beachguide.example/app/functions/aemet/mareas_cadiz.html";
    public static final String DATOS_TABLA_TARIFA_URL = "http://beachguide.example/app/functions/aemet/mareas_tarifa.html";
    public static final String DATOS_TABLA_LALINEA_URL = "http://beachguide.example/app/functions/aemet/mareas_lalinea.html";
    public static final String DATOS_TABLA_CHIPI_URL = "http://beachguide.example/app/functions/aemet/mareas_chipiona.html";
    public static final String DATOS_VIENTO_URL = "http://beachguide.example/app/functions/aemet/viento.html";
    public static final String INFO_URL = "http://beachguide.example/app/functions/tiempo/valdevaqueros.html";

    /**
     * The map page addresses are likewise absolute and separate from HOST_URL.
     */
    public static final String MAPA_URL = "http://beachguide.example/app/functions/googlemap/map_principal.html";
    public static final String MAPA_CERCA_URL = "http://beachguide.example/app/functions/googlemap/map_cercanas.html";
    public static final String MAPA_RUTA_URL = "http://beachguide.example/app/functions/googlemap/mapa_ruta.html";
    public static final String MAPA_TIEMPO_URL = "http://beachguide.example/app/functions/googlemap/map_tiempo.html";

    /**
     * Parametro "message" usado por la APP Intent para obtener el key del mensaje
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Constants from here to the end of the block are resolved once, when the class loads, by
     * joining HOST_URL and a script name.
     */
    public static final String url_all_atributos        = HOST_URL + "get_playas_by_atributos.php";
    public static final String url_all_comentarios      = HOST_URL + "get_comentarios_playa.php";
    public static final String url_all_comentarios_serv = HOST_URL + "get_comentarios_serv.php";
    public static final String url_imagenes			 = HOST_URL + "get_imagenes_playa.php";
    public static final String url_imagenes_serv		 = HOST_URL + "get_imagenes_servicios.php";
    public static final String url_all_playas    		 = HOST_URL + "get_all_playas.php";
    public static final String url_all_minus    		 = HOST_URL + "get_playas_minus.php";
    public static final String url_all_cerca      		 = HOST_URL + "get_playas_cercanas.php";
    /**
     * This one is a plain static field rather than final, so any assignment to it changes the
     * address for every later caller in the process.
     */
    public static String url_create_comment 		 = HOST_URL + "insert_comentario.php";
    public static final String url_create_comment_serv  = HOST_URL + "insert_comentario_serv.php";
    public static final String url_playas_favoritas 	 = HOST_URL + "get_playas_favoritas.php";
    public static final String url_insert_favorita 	 = HOST_URL + "insert_playa_favorita.php";
    public static final String url_delete_favorita 	 = HOST_URL + "delete_playa_favorita.php";
    public static final String url_mis_playas_favoritas = HOST_URL + "get_mis_playas_favoritas.php";
    public static final String url_playas_visitadas 	 = HOST_URL + "get_playas_visitadas.php";
    public static final String url_insert_visitada 	 = HOST_URL + "insert_playa_visitada.php";
    public static final String url_delete_visitada 	 = HOST_URL + "delete_playa_visitada.php";
    public static final String url_mis_playas_visitadas = HOST_URL + "get_mis_playas_visitadas.php";
    public static final String url_servicio_playa  	 = HOST_URL + "get_servicios_by_id_playa.php";
    public static final String url_caract  			 = HOST_URL + "get_caract_playa.php";
    public static final String url_all_caract  		 = HOST_URL + "get_all_caracteristicas.php";
    public static final String url_playas_ult_visitas 	 = HOST_URL + "get_playas_ult_visitas.php";
    public static final String url_playas_mas_visitas 	 = HOST_URL + "get_playas_mas_visitas.php";
    public static final String url_playas_mas_gustan 	 = HOST_URL + "get_playas_mas_gustan.php";
    public static final String url_rating 	 			 = HOST_URL + "rating_playa.php";
    public static final String url_mis_playas_votadas 	 = HOST_URL + "get_mis_playas_votadas.php";
    public static final String url_all_ciudades 	     = HOST_URL + "get_all_ciudades.php";
    public static final String url_login 	    	 	 = HOST_URL + "login_usuario_new.php";
    public static final String url_info_user 			 = HOST_URL + "get_info_usuario.php";
    public static final String url_registra 	    	 = HOST_URL + "registra_usuario.php";
    public static final String url_noticias 	    	 = HOST_URL + "get_all_noticias.php";
    public static final String url_all_imagenes 	   	 = HOST_URL + "get_all_imagenes_playas.php";
    /**
     * The GCM registration endpoints sit under the same prefix as the rest, so they follow
     * HOST_URL too.
     */
    public static final String url_registra_GCM 	    	 = HOST_URL + "registra_usuario_GCM.php";
    public static final String url_registra_actualiza_usuario_GCM = HOST_URL + "registra_actualiza_usuario_GCM.php";
    public static final String url_delete_usuario_en_playa = HOST_URL + "delete_usuario_en_playa.php";
    public static final String url_insert_usuario_en_playa = HOST_URL + "insert_usuario_en_playa.php";
    public static final String url_get_usuarios_en_playa = HOST_URL + "get_usuarios_en_playa.php";
    /**
     * This constant and the next one join the same script name, so callers of either reach the
     * same endpoint.
     */
    public static final String url_send_mensaje_usuario_en_playa = HOST_URL + "insert_mensaje_usuario_en_playa.php";
    public static final String url_insert_mensaje_usuario_en_playa = HOST_URL + "insert_mensaje_usuario_en_playa.php";
    public static final String url_get_mensajes_usuarios_en_playa = HOST_URL + "get_mensajes_usuarios_en_playa.php";
    public static final String url_send_mensaje_usuario_en_playa_enviar_push = HOST_URL + "insert_mensaje_usuario_en_playa_enviar_push_android.php";
    public static final String url_registra_facebook 	    	 = HOST_URL + "registra_usuario_facebook.php";
    public static final String url_registra_facebook_v2 	    	 = HOST_URL + "registra_usuario_facebook_v2.php";
    public static final String url_mensajes_recibidos 	    	 = HOST_URL + "get_mensajes_recibidos.php";
    
    /**
     * Emite un mensaje.
     *
     * Este método envía un broadcast Intent con el mensaje recibido para que se muestre en la interfaz de usuario
     */
    public static void displayMessage(Context context, String message) {
        // The action string is what receivers filter on; a receiver registered for any other
        // action will not get this message.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        // The text travels under EXTRA_MESSAGE, so receivers must read that same key; a null
        // message is stored as a null extra.
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
