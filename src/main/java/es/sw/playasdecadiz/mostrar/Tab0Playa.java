/*
 * Shows the main tab of a beach's detail screen. It reads the place from the host
 * MostrarLugarActivity and wires the favourite, visited, share, leave-beach and chat buttons. It
 * loads the beach's image list from the server into a Gallery. Work runs in AsyncTasks that post
 * JSON requests through JSONParser and update the views in onPostExecute. The fields lugar,
 * success and pDialog are shared between the lifecycle methods and these tasks. onActivityCreated
 * must run first, because it looks up the views, sets lugar and configures the ImageLoader, and
 * every task and click handler uses them.
 */
package es.sw.playasdecadiz.mostrar;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.ProgressDialogFragment;
import com.google.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.viewpagerindicator.LinePageIndicator;

import es.sw.playasdecadiz.MaximizarImagenActivity;
import es.sw.playasdecadiz.MostrarLugarActivity;
import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.objects.ImagenPlaya;
import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;
import es.sw.playasdecadiz.social.SocialActivity;
import es.sw.playasdecadiz.viewpager.TestFragmentAdapter;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que es mostrar el contenido de la tab0, la principal del ViewPager
 * con Universal Image Loader
 */
public class Tab0Playa extends Fragment {

    /**
     * JSON keys read from the image-list response: the success flag, the array name and the four
     * fields of each image entry.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_IMAGES = "imagenes_playas";
    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "nombre_imagen";
    private static final String TAG_DESC = "desc_imagen";
    private static final String TAG_URL = "url_imagen";

    /**
     * Keys of the array and id field returned by the favourite and visited requests; the last
     * entry's id becomes the place's new mark.
     */
    private static final String TAG_PLAYA_FAVO = "playa_favorita";
    private static final String TAG_ID_PLAYA_F = "id_favorita";
    private static final String TAG_PLAYA_VISIT = "playa_visitada";
    private static final String TAG_ID_PLAYA_V = "id_visitada";

    /**
     * Shared ImageLoader singleton; it is initialised in onActivityCreated before the gallery
     * adapter calls displayImage on it.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Status written by the doInBackground of PlayaFavorita and PlayaVisitada and read in their
     * onPostExecute: 1 stores the returned id, 2 clears the mark, anything else means error.
     */
    private int success;
    /**
     * Place shown by the host activity; its idFavorita and idVisitada decide both the button icons
     * and which server script a click calls.
     */
    private Lugar lugar;

    /**
     * Each task that shows progress replaces this field with a new dialog, and its onPostExecute
     * dismisses whatever dialog the field holds at that moment.
     */
    private ProgressDialogFragment pDialog;

    private ProgressBar progressBar;
    private AdView adView;
    private ImageButton favoritas, visitadas, compartir;
    private LinearLayout layoutEstoyEn;
    private TextView estoyEnPlaya;
    private ImageButton meVoyPlaya;
    private ImageButton chatPlaya;
    /**
     * Read once in onActivityCreated with default "0" and sent as idUsuario with every favourite
     * and visited request.
     */
    private String idUsuario;
    /**
     * Gallery display options: the launcher icon stands in while loading, for empty URIs and on
     * failure, with memory and disc caching and RGB_565 bitmaps.
     */
    DisplayImageOptions options;

    /**
     * Built from listaImagenes in LoadImagenesByPlaya.onPostExecute. The gallery adapter's count
     * comes from its length, and the whole array is passed to MaximizarImagenActivity.
     */
    String[] imageUrls;

    // JSON parser class
    JSONParser jsonParser = new JSONParser();

    /**
     * Last arrays parsed from the visited, favourite and image responses, overwritten by each
     * request.
     */
    JSONArray playaVisitada = null;
    JSONArray playaFavorita = null;
    JSONArray imagenesJSON = null;

    /**
     * Filled once by LoadImagenesByPlaya, which skips the network when the list already has
     * entries. Index i matches imageUrls[i] and the gallery position.
     */
    List<ImagenPlaya> listaImagenes = new ArrayList<ImagenPlaya>();

    /**
     * Método: override
     * Parámetros:
     * Return: RelativeLayout
     * Descripción: método que crea el contenido de la tab0 utilizando el layout themed_lines
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without a container the fragment returns no view of its own.
        if (container == null) {
            return null;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.themed_lines, container, false);

        return layout;
    }

    /**
     * Shows the "estoy en" banner only when the preference usuario_en_playa is exactly 1, filling
     * it with the stored beach name (or "Error!" if none is stored). Any other value, including
     * the default 0, hides it. layoutEstoyEn and estoyEnPlaya must be assigned before this runs.
     */
    private void configurarEstoyEn()
    {
        if(PreferenciasUtils.getIntAtributePreferences(
                getActivity(),"MisPreferencias","usuario_en_playa",0)==1)
        {
            layoutEstoyEn.setVisibility(View.VISIBLE);
            estoyEnPlaya.setText(String.format("Estoy en la playa '%s'",
                    PreferenciasUtils.getStringAtributePreferences(
                            getActivity(),
                            "MisPreferencias",
                            "usuario_en_playa_nombre",
                            "Error!")));
        }
        else
        {
            layoutEstoyEn.setVisibility(View.GONE);
        }
    }

    /**
     * Método: onActivityCreated
     * Parámetros: Bundle savedInstanceState
     * Return: void
     * Descripción: método donde se carga todo el contenido de la tab0. Se empiezan
     * a declarar los atributos de clase de defienen a los layout con findViewById,
     * se empieza a instaciar todo lo necesario como ases(asynctask) de carga de imágenes,
     * creación de layout para el galery y listener y onclick para cargar las imagenes
     * en la actividad MaximizarImagenActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // All view lookups below go through the activity, which works because by this callback the
        // fragment's view is already part of the activity's hierarchy.
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // Falls back to "0" when no user id has been saved.
        idUsuario = PreferenciasUtils.getStringAtributePreferences(
                getActivity(), "MisPreferencias",
                "id_user", "0");

        adView = SocialActivity.startAdview(getActivity());

        favoritas = (ImageButton) getActivity().findViewById(
                R.id.image_favoritas);

        visitadas = (ImageButton) getActivity().findViewById(
                R.id.image_visitadas);

        compartir = (ImageButton) getActivity().findViewById(
                R.id.image_compartir);

        layoutEstoyEn = (LinearLayout) getActivity().findViewById(R.id.layout_estoy_aqui);

        estoyEnPlaya = (TextView) getActivity().findViewById(R.id.texto_estoy_aqui);

        meVoyPlaya = (ImageButton) getActivity().findViewById(R.id.button_me_voy);

        chatPlaya = (ImageButton) getActivity().findViewById(R.id.button_chat);

        // Called only after layoutEstoyEn and estoyEnPlaya have been found just above; called
        // earlier it would dereference null fields.
        configurarEstoyEn();

        // Leaving the beach runs DeleteUsuarioEnPlaya, which clears the stored beach preferences
        // and hides the banner once the server confirms.
        meVoyPlaya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteUsuarioEnPlaya().execute();
            }
        });

        chatPlaya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat list gets the stored beach id (0 if missing) and name ("Error!" if
                // missing) from preferences, not from lugar.
                Intent intentChat = new Intent(getActivity(),ListaUsuariosPlayaActivity.class);

                intentChat.putExtra("id_playa",
                        PreferenciasUtils.getIntAtributePreferences(
                                getActivity(), "MisPreferencias",
                                "usuario_en_playa_id", 0));

                intentChat.putExtra("nombre_playa",
                        PreferenciasUtils.getStringAtributePreferences(
                                getActivity(),"MisPreferencias",
                                "usuario_en_playa_nombre",
                                "Error!"));

                startActivity(intentChat);
            }
        });

        // The host must be MostrarLugarActivity or this cast throws. lugar must be set here before
        // the icon setup, the click handlers and LoadImagenesByPlaya use it.
        lugar = ((MostrarLugarActivity) getActivity()).getLugar();

        // Any exception while wiring the pager and its line indicator is swallowed, so the rest of
        // the tab still loads without them.
        try {
            ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager);
            pager.setAdapter(new TestFragmentAdapter(getFragmentManager(),lugar));

            LinePageIndicator lineIndicator = (LinePageIndicator)
                    getActivity().findViewById(R.id.indicator);
            lineIndicator.setViewPager(pager);
        } catch (Exception e) {

        }

        progressBar = (ProgressBar) getActivity().findViewById(R.id.progress);

        // Caps decoded image size in the memory cache at the configured image dimensions. init
        // must come before any displayImage call from the gallery adapter.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getActivity().getApplicationContext()).memoryCacheExtraOptions(
                (int)getResources().getDimension(R.dimen.mostrar_image_width),
                (int)getResources().getDimension(
                        R.dimen.mostrar_image_height)).build();
        ImageLoader.getInstance().init(config);

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

        // Each click reads the place's current id, so after a successful toggle the next click
        // calls the opposite script.
        favoritas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                administrarFavorita(lugar.getIdFavorita());
            }
        });

        visitadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                administrarVisitada(lugar.getIdVisitada());
            }
        });

        // Sets the initial icons from the ids the place already carries.
        setImageFavorita(lugar.getIdFavorita());
        setImageVisitada(lugar.getIdVisitada());

        // Opens a dialog with three share buttons. They call SocialActivity.compartir with codes
        // 0, 1 and 2 for email, Facebook and Twitter. The subject is texto_social_playas plus the
        // beach name, and the body is texto_social_lugar, the name, "?" and texto_social_descarga.
        compartir.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_compartir_ficha_playa);
                dialog.setTitle("Compartir playa!");

                ImageButton email = (ImageButton) dialog.findViewById(R.id.email);
                ImageButton facebook = (ImageButton) dialog.findViewById(R.id.facebook);
                ImageButton twitter = (ImageButton) dialog.findViewById(R.id.twitter);

                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SocialActivity.compartir(
                                getActivity(),
                                0,
                                getResources().getString(R.string.texto_social_playas)
                                        +lugar.getNombre(),
                                getResources().getString(R.string.texto_social_lugar)
                                        +lugar.getNombre()+"?"
                                        +getResources().getString(R.string.texto_social_descarga));
                    }
                });

                facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SocialActivity.compartir(
                                getActivity(),
                                1,
                                getResources().getString(R.string.texto_social_playas)
                                        +lugar.getNombre(),
                                getResources().getString(R.string.texto_social_lugar)
                                        +lugar.getNombre()+"?"
                                        +getResources().getString(R.string.texto_social_descarga));
                    }
                });

                twitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SocialActivity.compartir(
                                getActivity(),
                                2,
                                getResources().getString(R.string.texto_social_playas)
                                        +lugar.getNombre(),
                                getResources().getString(R.string.texto_social_lugar)
                                        +lugar.getNombre()+"?"
                                        +getResources().getString(R.string.texto_social_descarga));
                    }
                });

                dialog.show();
            }
        });

        // Started last, after lugar is set, because its background work reads lugar.get_id().
        new LoadImagenesByPlaya().execute();
    }

    /**
     * Null, an empty string and the text "null" all count as not marked and show the plain icon.
     * Any other id shows the clicked icon.
     */
    public void setImageFavorita(String idFavorita)
    {
        if(idFavorita == null || idFavorita.equals("")
                || idFavorita.equals("null"))
            favoritas.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_ficha_playa_favoritas));
        else
            favoritas.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_ficha_playa_favoritas_click));
    }

    /**
     * Uses the same not-marked test as setImageFavorita: "" calls the insert script, while an id
     * such as "15" calls the delete script. PlayaFavorita applies the result.
     */
    public void administrarFavorita(String idFavorita)
    {
        if(idFavorita == null || idFavorita.equals("")
                || idFavorita.equals("null"))
        {
            new PlayaFavorita().execute("//api.example/app/functions/insert_playa_favorita.php");
        }
        else
        {
            new PlayaFavorita().execute("//api.example/app/functions/delete_playa_favorita.php");
        }
    }

    /**
     * Same rule as setImageFavorita, applied to the visited button and its two drawables.
     */
    public void setImageVisitada(String idVisitada)
    {
        if(idVisitada == null || idVisitada.equals("")
                || idVisitada.equals("null"))
            visitadas.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_ficha_playa_visitadas));
        else
            visitadas.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_ficha_playa_visitadas_click));
    }

    /**
     * Not marked calls the insert-visited script, otherwise the delete-visited script.
     * PlayaVisitada handles the response.
     */
    public void administrarVisitada(String idVisitada)
    {
        if(idVisitada == null || idVisitada.equals("")
                || idVisitada.equals("null"))
        {
            new PlayaVisitada().execute("//api.example/app/functions/insert_playa_visitada.php");
        }
        else
        {
            new PlayaVisitada().execute("//api.example/app/functions/delete_playa_visitada.php");
        }
    }

    /**
     * Método: private startMaximizarImagen
     * Parámetros: int position,ImagenPlaya image
     * Return: void
     * Descripción: Cuando se hace click en una imagen de la galería
     * se ejecuta el método para cargar el nuevo Actividad con la imagen
     * maximizada
     */
    private void startMaximizarImagen(int position, ImagenPlaya image) {
        // Passes the full URL array plus the clicked position so the viewer can page through all
        // images, along with the clicked image's name and description.
        Intent intent = new Intent(getActivity(), MaximizarImagenActivity.class);
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageUrls);
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
        intent.putExtra("nombre", image.getNombre());
        intent.putExtra("descripcion", image.getDescripcion());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the banner when returning to the screen, so preference changes made elsewhere
        // show up.
        configurarEstoyEn();
    }

    /**
     * Tells the server the user left the stored beach. A non-cancelable progress dialog covers the
     * request, and a success of 1 clears the local beach state.
     */
    class DeleteUsuarioEnPlaya extends AsyncTask<String,Integer,Integer>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialogFragment("Conectando con la playa...");
            pDialog.setCancelable(false);
            pDialog.show(getFragmentManager(),"cargando");
        }

        @Override
        protected Integer doInBackground(String... args) {

            // Stays 0 if the request or parsing fails, which leads to the error toast.
            int success = 0;

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            String iduser = PreferenciasUtils.getStringAtributePreferences(
                    getActivity(),"MisPreferencias","id_user","ERROR");
            // Formats the current local time as year-month-day hours:minutes:seconds for
            // fecha_fin.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String urlParams = "//api.example/app/functions/delete_usuario_en_playa.php";

            // Values go into the URL query itself, so the params list stays empty. The user id
            // defaults to "ERROR" and the beach id to 0 when missing.
            urlParams += "?idusuario="+iduser;
            urlParams += "&idplaya="+
                    String.valueOf(PreferenciasUtils.getIntAtributePreferences(
                            getActivity(),"MisPreferencias",
                            "usuario_en_playa_id",0));
            urlParams += "&fecha_fin="+dateFormat.format(new Date());

            try{
                // A new parser is created for each call and stored in the shared field.
                jsonParser = new JSONParser();

                JSONObject json = jsonParser.makeHttpRequest(urlParams, "GET", params);

                // Check your log cat for JSON reponse
                Log.d("Create Response", json.toString());

                // json success tag
                success = json.getInt(TAG_SUCCESS);
            }catch (JSONException e) {
            }

            return success;
        }

        @Override
        protected void onPostExecute(Integer success) {
            // If the fragment has lost its activity, return before touching the dialog, the
            // preferences or the views.
            if (getActivity() == null)
                return;
            pDialog.dismiss();

            if(success==1)
            {
                // Resets the flag to 0, the id to 0 and the name to "NO", so later
                // configurarEstoyEn calls keep the banner hidden.
                PreferenciasUtils.saveIntAtribute(getActivity(),
                        "MisPreferencias","usuario_en_playa",0);
                PreferenciasUtils.saveIntAtribute(getActivity(),
                        "MisPreferencias","usuario_en_playa_id",0);
                PreferenciasUtils.saveStringAtribute(getActivity(),
                        "MisPreferencias","usuario_en_playa_nombre","NO");

                layoutEstoyEn.setVisibility(View.GONE);
            }
            else
            {
                Toast.makeText(getActivity(),R.string.error_conexion,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Serves the gallery from imageUrls, so it must only be attached after that array is built.
     * Items and ids are simply the position.
     */
    private class ImageGalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when there is one. Otherwise it inflates
            // item_gallery_image, whose root must be an ImageView for the cast.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = (ImageView) getActivity().getLayoutInflater().inflate(
                        R.layout.item_gallery_image, parent, false);
            }

            // Loads asynchronously with the shared options; the stub icon shows until the bitmap
            // arrives.
            imageLoader.displayImage(imageUrls[position], imageView, options );

            return imageView;
        }
    }

    /**
     * Background Async Task to load the images of the beach
     * */
    class LoadImagenesByPlaya extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Getting the images in background thread
         * */
        protected String doInBackground(String... args)
        {
            // Only asks the server when nothing has been loaded yet, so running the task again
            // reuses the existing list.
            if(listaImagenes.isEmpty())
            {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                JSONObject json = new JSONObject();

                try{
                    // The server receives the place id as the "id" query parameter of a GET.
                    params.add(new BasicNameValuePair("id",String.valueOf(lugar.get_id())));

                    // getting the images by making a GET request
                    JSONObject jsonImagenes = jsonParser.makeHttpRequest("//api.example/app/functions/get_imagenes_playa.php", "GET", params);

                    // json success tag
                    if (jsonImagenes.getInt(TAG_SUCCESS) == 1)
                    {
                        // Getting Array of images
                        imagenesJSON = jsonImagenes.getJSONArray(TAG_IMAGES);

                        // Each entry becomes an ImagenPlaya in server order. A non-numeric id
                        // makes parseInt throw; that is caught below, ending the loop and keeping
                        // the images added so far.
                        for (int i = 0; i < imagenesJSON.length(); i++) {
                            JSONObject c = imagenesJSON.getJSONObject(i);

                            // Storing each json item in variable
                            String id = c.getString(TAG_ID);
                            String nombre = c.getString(TAG_NAME);
                            String desc = c.getString(TAG_DESC);
                            String url = c.getString(TAG_URL);

                            ImagenPlaya imagen = new ImagenPlaya(Integer.parseInt(id), nombre, desc, url);

                            listaImagenes.add(imagen);
                        }
                    }
                } catch (JSONException | RuntimeException e) {
                }
            }

            // Returns nothing; onPostExecute reads listaImagenes directly.
            return null;
        }

        /**
         * After completing background task fill the gallery with the images
         * **/
        protected void onPostExecute(String file_url) {
            // Once the user has left the screen, the fragment has no activity left to update.
            if (getActivity() == null)
                return;

            // Posts the gallery setup to the UI thread; exceptions inside it are swallowed, which
            // leaves the progress bar visible.
            getActivity().runOnUiThread(new Runnable() {
                public void run()
                {
                    try {
                        if (listaImagenes != null)
                        {
                            // Copies URLs in list order. For example, three images give an array
                            // of length 3 whose index matches the gallery position and the list
                            // entry used on click.
                            imageUrls = new String[listaImagenes.size()];

                            for(int i=0;i<listaImagenes.size();i++)
                                imageUrls[i] = listaImagenes.get(i).getUrl();

                            // With an empty list the gallery gets an adapter with no items, and
                            // the progress bar is still hidden.
                            Gallery gallery = (Gallery) getActivity().findViewById(R.id.gallery);
                            gallery.setAdapter(new ImageGalleryAdapter());
                            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The clicked position indexes listaImagenes, which stays
                                    // aligned with imageUrls.
                                    startMaximizarImagen(position,listaImagenes.get(position));
                                }
                            });

                            // Change Progressbar to gone
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (NullPointerException e) {
                    } catch (Exception e) {}
                }
            });
        }

    }

    /**
     * Toggles the favourite mark: args[0] is the insert or delete script chosen by
     * administrarFavorita. The user and place ids are posted to it, and the id the server returns
     * is handed to onPostExecute.
     */
    class PlayaFavorita extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialogFragment("Guardando playa...");
            pDialog.setCancelable(false);
            pDialog.show(getFragmentManager(),"cargando");
        }

        @Override
        protected String doInBackground(String... args) {
            // Only the first argument is used.
            String url = args[0];
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Stays empty when the request fails, success is not 1, or the array is empty.
            String idFavorita = new String();
            // success is a field, so a failed request must not keep an earlier request's value.
            success = 0;

            try {
                // Building Parameters
                params.add(new BasicNameValuePair("idUsuario",idUsuario));
                params.add(new BasicNameValuePair("idPlaya",String.valueOf(lugar.get_id())));

                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                // Check your log cat for JSON reponse
                Log.d("Valorar", json.toString());

                // json success tag
                success = json.getInt(TAG_SUCCESS);
                // Only a success of 1 carries an array. The loop keeps the last entry's id:
                // entries with ids 7 then 9 return "9".
                if (success == 1) {

                    playaFavorita = json.getJSONArray(TAG_PLAYA_FAVO);

                    for (int i = 0; i < playaFavorita.length(); i++) {
                        JSONObject c = playaFavorita.getJSONObject(i);
                        // Storing each json item in variable
                        idFavorita = c.getString(TAG_ID_PLAYA_F);
                    }
                }
            }catch (JSONException | RuntimeException e) {
            }

            return idFavorita;
        }

        @Override
        protected void onPostExecute(String idFavorita) {
            if (getActivity() == null)
                return;
            // success is the field that doInBackground writes. A value of 1 stores the id the
            // server returned, 2 clears the mark, and any other value shows the error toast and
            // keeps the mark as it was.
            if (success == 1) {
                // With success 1 and an empty array, the empty string is stored, which
                // setImageFavorita still shows as not marked.
                lugar.setIdFavorita(idFavorita);
            } else if (success == 2) {
                lugar.setIdFavorita(null);
            } else {
                Toast.makeText(getActivity(), "Hubo un error. Int\ufffdntelo m\ufffds tarde",
                        Toast.LENGTH_SHORT).show();
            }

            ((MostrarLugarActivity)getActivity()).getLugar().setIdFavorita(lugar.getIdFavorita());
            // Redraws the icon from the updated place; on error it shows the unchanged mark.
            setImageFavorita(lugar.getIdFavorita());
            // Dismisses the dialog held in pDialog after the UI update.
            pDialog.dismiss();
        }
    }

    /**
     * Same flow as PlayaFavorita for the visited mark, using the playa_visitada array and its
     * id_visitada field.
     */
    class PlayaVisitada extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialogFragment("Guardando playa...");
            pDialog.setCancelable(false);
            pDialog.show(getFragmentManager(),"cargando");
        }

        @Override
        protected String doInBackground(String... args) {
            // Empty unless a successful response carries at least one visited entry.
            String idVisitada = new String();
            String url = args[0];
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Reset before the request so a failure does not reuse an earlier task's status.
            success = 0;

            try {
                // Building Parameters
                params.add(new BasicNameValuePair("idUsuario",idUsuario));
                params.add(new BasicNameValuePair("idPlaya",String.valueOf(lugar.get_id())));

                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                // Check your log cat for JSON reponse
                Log.d("Valorar", json.toString());

                // json success tag
                success = json.getInt(TAG_SUCCESS);
                if (success == 1) {

                    // As with favourites, the last entry's id wins when the array has several.
                    playaVisitada = json.getJSONArray(TAG_PLAYA_VISIT);

                    for (int i = 0; i < playaVisitada.length(); i++) {
                        JSONObject c = playaVisitada.getJSONObject(i);
                        // Storing each json item in variable
                        idVisitada = c.getString(TAG_ID_PLAYA_V);
                    }
                }
            } catch (JSONException | RuntimeException e) {
            }

            return idVisitada;
        }

        @Override
        protected void onPostExecute(String idVisitada) {
            if (getActivity() == null)
                return;

            // A value of 1 stores the returned id, 2 clears the mark, and any other value shows
            // the error toast and keeps the mark as it was.
            if (success == 1) {
                // An empty returned id is stored as "", which setImageVisitada shows as not
                // visited.
                lugar.setIdVisitada(idVisitada);
            } else if (success == 2) {
                lugar.setIdVisitada(null);
            } else {
                Toast.makeText(getActivity(), "Hubo un error. Int\ufffdntelo m\ufffds tarde",
                        Toast.LENGTH_SHORT).show();
            }

            ((MostrarLugarActivity)getActivity()).getLugar().setIdVisitada(lugar.getIdVisitada());
            // Redraws the visited icon from the place's current id.
            setImageVisitada(lugar.getIdVisitada());
            // Closes whichever progress dialog the shared pDialog field now holds.
            pDialog.dismiss();
        }
    }
}
