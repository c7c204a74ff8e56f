package es.sw.playasdecadiz.mostrar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.ProgressDialogFragment;

import es.sw.playasdecadiz.MostrarServicioActivity;
import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.comun.TratamientoImagenComun;
import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.objects.Servicios;
import es.sw.playasdecadiz.social.SocialActivity;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab listing the services of the place received in the hosting activity's intent. When there are
 * none, it shows contact links instead.
 */
public class Tab3Servicios extends DialogFragment{

    JSONParser jParser = new JSONParser();

    // Progress Dialog
    private ProgressDialogFragment pDialog;

    // claves del JSON
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_ID = "id";
    private static final String TAG_ID_PLAYA = "id_playa";
    private static final String TAG_NAME_SERV = "nombre_servicio";
    private static final String TAG_DESC_SERV = "desc_servicio";
    private static final String TAG_DIRECCION = "direccion";
    private static final String TAG_TELEFONO = "telefono";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_WEB = "web";
    private static final String TAG_LATITUD = "latitud";
    private static final String TAG_LONGITUD = "longitud";
    private static final String TAG_SERVICIOS  = "servicios";
    private static final String TAG_IMG_PREVIA  = "imagen_previa";

    ArrayList<HashMap<String, String>> productsList;

    private ListView listaServicios;
    private List<Servicios> listaElementos=new ArrayList<Servicios>();

    private Lugar lugar;
    // mi adapter - Este objeto se encarga de recorrer mi lista, para cargar los datos!
    private ListServAdapter adapter;
    // vistas a las que puedo acceder
    private TextView textContacta;
    private TextView textWeb;
    private TextView textEmail;
    private TextView textNoServ;

    // array de servicios JSON !
    JSONArray servicios = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is inflated, and the lookups in onActivityCreated
        // will not find these views.
        if (container == null) {
            return null;
        }
        // obtenemos el layout base
        LinearLayout l = (LinearLayout)inflater.inflate(R.layout.mostrar_tab3, container, false);

        return l;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are looked up through the activity, so this layout must already be attached to
        // the activity's hierarchy when this runs.
        listaServicios = (ListView)getActivity().findViewById(R.id.list_servicios);

        productsList = new ArrayList<HashMap<String, String>>();

        textNoServ = (TextView) getActivity().findViewById(R.id.text_no_servicios);
        textWeb = (TextView) getActivity().findViewById(R.id.text_web);
        textContacta = (TextView) getActivity().findViewById(R.id.text_contacta);
        textEmail = (TextView) getActivity().findViewById(R.id.text_email);

        //subrayado
        SpannableString contentWeb = new SpannableString(getResources().getString(R.string.eti_web));
        // The underline spans the whole label, from 0 to its length.
        contentWeb.setSpan(new UnderlineSpan(), 0, contentWeb.length(), 0);
        textWeb.setText(contentWeb);
        //subrayado
        SpannableString contentEmail = new SpannableString(getResources().getString(R.string.eti_email_playasdecadiz));
        contentEmail.setSpan(new UnderlineSpan(), 0, contentEmail.length(), 0);
        textEmail.setText(contentEmail);

        textWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed label text is itself the address opened, so R.string.eti_web must
                // hold a usable web address.
                SocialActivity.openBrowser(getActivity(), textWeb.getText().toString());
            }
        });

        textEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likewise, the email label text is used as the recipient address.
                SocialActivity.sendemail(getActivity(), textEmail.getText().toString(), "Quiero dar de alta mi negocio", "");
            }
        });

        // Cargar todos los servicios
        new LoadServiciosByPlaya().execute();
    }

    /*
     * Navegar a la nueva activity y enviar el objeto SERVICIO
     */
    public void navegarActivity(Class<?> clase, Servicios servicio, int position) {
        Intent intent = new Intent(getActivity().getApplicationContext(), clase);
        // With a null service the activity is started with no extras at all, so neither "servicio"
        // nor "position" is present.
        if(servicio!=null) {
            Bundle contenedor = new Bundle();
            contenedor.putParcelable("servicio", servicio);
            contenedor.putInt("position", position);
            intent.putExtras(contenedor);
        }
        startActivity(intent);
    }



    /** Clase permitir cargar en la lista los elementos */
    private class ListServAdapter extends BaseAdapter {

        private ArrayList<Servicios> servicios = new ArrayList<Servicios>();
        private LayoutInflater inflater;
        private HashMap<Integer, ImageView> views;
        private HashMap<Integer, ProgressBar> viewsProgress;

        // Contexto
        private Context context;
        boolean auto;

        // Imagenes que ya se han descargado
        private HashMap<String, Bitmap> oldPicts = new HashMap<String, Bitmap>();

        //constantes para el bundle de la imagen
        private final String BUNDLE_URL="url", BUNDLE_BM="bm", BUNDLE_POS="pos", BUNDLE_ID = "id";

        // Constructor
        public ListServAdapter(int tamanoAutomatico, Context context) {
            // Ref. al  servicio del sistema para realizar expansión de vista
            inflater =(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            views = new HashMap<Integer, ImageView>();
            viewsProgress = new HashMap<Integer, ProgressBar>();
            // obtener instancia del inflator.
            inflater = LayoutInflater.from(context);
        }

        public void addItem (final Servicios servicio) {
            servicios.add(servicio);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return servicios.size();
        }

        @Override
        public Servicios getItem(int position) {
            return servicios.get(position);
        }

        public void setItem(int position, Servicios item) {
            servicios.set(position, item);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the service's own id rather than its position.
            return servicios.get(position).get_id();
        }

        public final ViewHolder holder = new ViewHolder();

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Generar una view a partir del layout xml
            view = inflater.inflate(R.layout.listado_control, null);
            // A new row is inflated on every call and the recycled view is ignored, so every call
            // also starts a new image download.
            view.setClickable(true);

            holder.fondo = (RelativeLayout)view.findViewById(R.id.fondo_item);
            holder.url = (TextView)view.findViewById(R.id.texto_url);
            holder.progress = (ProgressBar)view.findViewById(R.id.progress);

            holder.idServicio = (TextView) view.findViewById(R.id.id_playa);
            holder.txtTitulo = (TextView) view.findViewById(R.id.titulo_celda);
            holder.txtSubtitulo = (TextView) view.findViewById(R.id.subtitulo_celda);
            // This TextView is filled with the service id (get_id), and its text is read back
            // below as the image cache key.
            holder.idServicio.setText(String.valueOf(getItem(position).get_id()));
            holder.txtTitulo.setText(getItem(position).getNombreServ());
            holder.txtSubtitulo.setText(getItem(position).getDireccion());
            Typeface font = Typeface.createFromAsset(context.getAssets(), "MaiandraGD.ttf");
            holder.txtTitulo.setTypeface(font);
            holder.url.setText(getItem(position).getImg());

            holder.flecha = (TextView)view.findViewById(R.id.imagen_celda);

            holder.fondo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navegarActivity(MostrarServicioActivity.class, servicios.get(position), position);
                }
            });

            holder.imagenPrevia = (ImageView)view.findViewById(R.id.imagen_previa);
            // Ejecutar tarea en segundo plano
            Bundle b = new Bundle();
            b.putString(BUNDLE_URL, holder.url.getText().toString());
            b.putInt(BUNDLE_POS, position);
            b.putString(BUNDLE_ID, holder.idServicio.getText().toString());

            // Meter en el lugar correspondiente del hashmap, el elemento imageview, para trabajar con el luego desde cualquier hilo!
            views.put(position, holder.imagenPrevia);
            // Both maps are keyed by list position and overwritten on every getView call for that
            // position. The download result is therefore applied to whichever views were
            // registered last for that row.
            viewsProgress.put(position, holder.progress);
            // Each getView call starts its own download task. Repeated calls for the same row
            // reach the network again only while the cache holds nothing for that id.
            new DownloadImagePrevia().execute(b);
            // ya se ejecuta en su hilo!! Por lo que no repercute el asynctask en el rendimiento!...

            view.setTag(holder);
            return view;
        }

        /**
         * Loads a 60x60 preview for one row. The input Bundle carries url, pos and id, and the
         * result carries bm and pos.
         */
        public class DownloadImagePrevia extends AsyncTask<Bundle, Bundle, Bundle> {

            @Override
            public Bundle doInBackground(Bundle... b) {
                try {
                    // The bitmap cache is keyed by the service id string taken from the row, not
                    // by the URL. A failed decode stores null, which the lookup treats as absent,
                    // so that image is downloaded again the next time its row is drawn.
                    Bitmap bm;
                    // Si la imagen no se ha descargado antes, descargarla de su url
                    if(oldPicts.get(b[0].getString(BUNDLE_ID)) == null) {
                        bm = TratamientoImagenComun.decodeSampledBitmapFromUri(b[0].getString(BUNDLE_URL), 60, 60);
                        // Meter bitmap en hashmap
                        oldPicts.put(b[0].getString(BUNDLE_ID), bm);
                    }
                    else {
                        bm = oldPicts.get(b[0].getString(BUNDLE_ID));
                    }

                    final Bundle bundle = new Bundle();
                    bundle.putParcelable(BUNDLE_BM, bm);
                    bundle.putInt(BUNDLE_POS, b[0].getInt(BUNDLE_POS));

                    return bundle;
                }catch(NullPointerException npe) {
                } catch (Exception e) {
                }
                // Any exception while decoding, including a NullPointerException, ends with a Bundle
                // without bitmap, so the row shows the placeholder.
                final Bundle bundle = new Bundle();
                bundle.putInt(BUNDLE_POS, b[0].getInt(BUNDLE_POS));
                return bundle;
            }

            // Muestra el resultado devuelto por doInBackground en el hilo UI.
            @Override
            public void onPostExecute(final Bundle result) {
                // onPostExecute already runs on the UI thread, so runOnUiThread executes the
                // Runnable immediately rather than posting it.
                super.onPostExecute(result);
                // Tras salir de la pantalla el fragmento ya no tiene actividad ni filas que pintar
                if (getActivity() == null) {
                    return;
                }

                // Ejecutar en el hilo UI
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Recuperar el objeto ImageView
                        ImageView view = views.get(result.getInt(BUNDLE_POS));
                        ProgressBar progress = viewsProgress.get(result.getInt(BUNDLE_POS));
                        Bitmap bm = result.getParcelable(BUNDLE_BM);
                        // A null bitmap shows the placeholder drawable instead. Both branches hide
                        // the spinner and make the image visible, so no row is left loading.
                        if(bm != null) {
                            // Mostrar el bitmap en el ImageView
                            view.setImageBitmap(bm);
                            progress.setVisibility(View.GONE);
                            view.setImageBitmap(bm);
                            //mostrar el resultado
                            view.setVisibility(View.VISIBLE);
                        }
                        else {
                            view.setImageResource(R.drawable.navigation_bar_background);
                            progress.setVisibility(View.GONE);
                            //mostrar el resultado
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }


    // holder!
    public static class ViewHolder {
        private TextView txtTitulo;
        private TextView txtSubtitulo;
        private TextView flecha;
        private TextView idServicio;
        private TextView url;
        private ImageView imagenPrevia;
        private ProgressBar progress;

        private RelativeLayout fondo;
    }

    /**
     * Background Async Task to Load all product by making HTTP Request
     * */
    class LoadServiciosByPlaya extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
            super.onPreExecute();
            pDialog = new ProgressDialogFragment("Cargando servicios. Por favor espere...");
            pDialog.setCancelable(false);
            pDialog.show(getFragmentManager(), "cargando");
        }

        /**
         * getting All products from url
         * */
        @Override
        protected String doInBackground(String... args) {
            String error = "0";
            // Building Parameters
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The hosting activity's intent must carry a Parcelable "lugar". If the extras are
                // missing, the resulting RuntimeException is caught, the list stays empty and the
                // no-services message is shown with the connection error.
                Bundle todosParametros = getActivity().getIntent().getExtras();
                lugar = todosParametros.getParcelable("lugar");

                // The service query is filtered by the id of the place passed in the intent.
                params.add(new BasicNameValuePair("id", String.valueOf(lugar.get_id())));

                // getting JSON string from URL
                JSONObject json = jParser.makeHttpRequest("//beaches.example/app/functions/get_servicios_by_id_playa.php", "GET", params);
                // Check your log cat for JSON reponse
                Log.d("Servicios de la playa: ", json.toString());

                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                // Any success value other than 1 adds nothing, which leads to the empty-list
                // branch in onPostExecute.
                if (success == 1) {

                    // Servicios found


                    // Getting Array of Products
                    servicios = json.getJSONArray(TAG_SERVICIOS);
                    // The adapter is built and filled on the background thread. It is not attached
                    // to the ListView until onPostExecute, so the notifyDataSetChanged calls in
                    // addItem have no observers yet.
                    adapter = new ListServAdapter(servicios.length(), getActivity() );


                    // looping through All Products
                    for (int i = 0; i < servicios.length(); i++) {
                        // getString, getDouble and parseInt throw on a missing key or a bad
                        // number. The loop then stops, and the services already added stay in both
                        // lists, so a partial list is shown with the connection error.
                        JSONObject c = servicios.getJSONObject(i);

                        // Storing each json item in variable
                        String id = c.getString(TAG_ID);
                        String idPlaya = c.getString(TAG_ID_PLAYA);
                        String nombreServ = c.getString(TAG_NAME_SERV);
                        String desc = c.getString(TAG_DESC_SERV);
                        String dire = c.getString(TAG_DIRECCION);
                        String telef = c.getString(TAG_TELEFONO);
                        String email = c.getString(TAG_EMAIL);
                        String web = c.getString(TAG_WEB);
                        Double lati = c.getDouble(TAG_LATITUD);
                        Double longi= c.getDouble(TAG_LONGITUD);
                        String img = c.getString(TAG_IMG_PREVIA);

                        // adaptar la clase!
                        Servicios servicio=new Servicios(Integer.parseInt(id), nombreServ, Integer.parseInt(idPlaya), desc, dire, lati, longi, telef, email, web,
                                img);


                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_NAME_SERV, nombreServ);
                        map.put(TAG_DIRECCION, dire);

                        // listaElementos, not the adapter, decides in onPostExecute whether the
                        // list or the contact prompts are shown.
                        adapter.addItem(servicio);
                        listaElementos.add(servicio);
                    }
                }
            } catch (JSONException e) {
                error = "1";
            } catch (RuntimeException e) {
                error = "1";
            }


            return error;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(final String error) {

            // Tras salir de la pantalla no queda nada que actualizar
            if (getActivity() == null)
                return;
            // Cierro el mensaje de progress dialog! (también con la pantalla parada y su estado guardado)
            getFragmentManager().beginTransaction().remove(pDialog).commitAllowingStateLoss();

            // A non-empty list attaches the adapter and hides the prompts. An empty one shows the
            // no-services text with the web and email links for registering a business.
            getActivity().runOnUiThread(new Runnable() { //se ejecuta sobre la unica interfaz, es sincrono!
                public void run() {
                    // Comprobar si a lista de elementos esta vacio...
                    if (!listaElementos.isEmpty()) {
                        listaServicios.setAdapter(adapter);
                        textNoServ.setVisibility(View.GONE);
                        textContacta.setVisibility(View.GONE);
                        textWeb.setVisibility(View.GONE);
                        textEmail.setVisibility(View.GONE);
                    } else {
                        textNoServ.setVisibility(View.VISIBLE);
                        textContacta.setVisibility(View.VISIBLE);
                        textWeb.setVisibility(View.VISIBLE);
                        textEmail.setVisibility(View.VISIBLE);
                    }
                    // Un fallo de la conexión o de los datos se avisa; no es una playa sin servicios
                    if (error.equals("1")) {
                        Toast.makeText(getActivity(), R.string.error_conexion, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
