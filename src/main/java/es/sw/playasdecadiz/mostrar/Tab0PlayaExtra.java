/*
 * Shows a beach's extra details: a strip of photos and one or two rows of feature icons, both
 * filled from a web service, plus a background task that sends a vote. The beach arrives as the
 * parcelable "lugar" in the hosting activity's intent extras. It is read once the activity exists
 * and again inside the loading task. LoadImagenesByPlaya makes one GET whose JSON answer carries
 * both a "carac" array of feature ids and an "imagenes_playas" array. It fills listaCarac and
 * listaImagenes off the main thread, then passes them to setupCaract and the horizontal layout and
 * hides the progress bar. RatingPlaya posts the current valoracion and numVotos for the beach and
 * reports the outcome in a toast.
 */
package es.sw.playasdecadiz.mostrar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.comun.ComunUtilidades;
import es.sw.playasdecadiz.controles.MyHorizontalLayout;
import es.sw.playasdecadiz.objects.ImagenPlaya;
import es.sw.playasdecadiz.objects.Lugar;
import es.sw.playasdecadiz.webservice.json.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab0PlayaExtra extends Fragment {

    private Lugar lugar;
    private MyHorizontalLayout myHorizontalLayout;
    private TextView nombre, descripcion;
    private RatingBar rating;
    private ProgressBar progressBar;

    /**
     * Vote value and vote count that RatingPlaya sends as they stand, so both must hold the
     * intended values before that task runs.
     */
    private float valoracion;
    private int numVotos;
    /**
     * Result flag of the last vote request: RatingPlaya writes it in the background and reads it
     * in its onPostExecute. LoadImagenesByPlaya uses its own local variable of the same name
     * instead.
     */
    private int success;
    private static String url_rating = "//beachapp.example/app/funciones/rating_playa.php";
    JSONParser jsonParser = new JSONParser();
    JSONArray imagenesJSON = null;
    /**
     * Filled in doInBackground and read in onPostExecute; AsyncTask runs the second only after the
     * first has returned, so the UI step sees the finished lists.
     */
    List<ImagenPlaya> listaImagenes = new ArrayList<ImagenPlaya>();
    private static String url_imagenes = "//beachapp.example/app/funciones/get_imagenes_playa.php";
    JSONArray caracJSON = null;
    List<Integer> listaCarac = new ArrayList<Integer>();
    /**
     * Keys of the JSON answers; TAG_ID is also the name of the beach id parameter in the vote
     * request.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_IMAGES = "imagenes_playas";
    private static final String TAG_CARAC = "carac";
    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "nombre_imagen";
    private static final String TAG_DESC = "desc_imagen";
    private static final String TAG_URL = "url_imagen";
    private static final String TAG_ID_PLAYA = "id_playa";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container the fragment has nothing to draw into, so it returns no view
        // and myHorizontalLayout and progressBar stay null.
        if (container == null) {
            return null;
        }

        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        RelativeLayout ly = (RelativeLayout) inflater.inflate(R.layout.mostrar_tab0_extra, container, false);
        myHorizontalLayout = (MyHorizontalLayout) ly.findViewById(R.id.layout_imagenes);
        progressBar = (ProgressBar) ly.findViewById(R.id.progress_imagenes);

        return ly;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no extras lugar stays null; the loading task reads the extras again on its own,
        // while RatingPlaya relies on this field.
        Bundle todosParametros = getActivity().getIntent().getExtras();
        if (todosParametros != null) {
            lugar = todosParametros.getParcelable("lugar");
        }
    }


    /**
     * Places one icon per feature id: ids at positions 0 to 6 go to the first row and the rest to
     * the second, so ten ids give seven icons above and three below. The rows are looked up among
     * the activity's views, so this must run on the main thread once the layout is showing. Each
     * call appends icons without clearing earlier ones.
     */
    public void setupCaract() {
        int indice;
        LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.layout_caract1);
        LinearLayout ll2 = (LinearLayout) getActivity().findViewById(R.id.layout_caract2);

        // Only the first row gets the 10-pixel top padding.
        ll.setPadding(0, 10, 0, 0);
        // The first row holds at most seven icons; the rest go to the second row
        if (listaCarac.size() > 7) {
            indice = 7;
        } else
            indice = listaCarac.size();

        for (int i = 0; i < indice; i++) {
            ImageView imagen = getImage(ComunUtilidades.chooseDrawable(listaCarac.get(i)));
            ll.addView(imagen);
        }
        // With an empty list indice is 0 and neither row receives icons.
        if (indice > 0) {
            for (int i = indice; i < listaCarac.size(); i++) {
                ImageView imagen = getImage(ComunUtilidades.chooseDrawable(listaCarac.get(i)));
                ll2.addView(imagen);
            }
        }
    }

    /**
     * Builds one icon view from a drawable resource id, sized to its content and cropped to fill
     * it.
     */
    private ImageView getImage(int valor) {
        ImageView imagen = new ImageView(getActivity().getApplicationContext());
        imagen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        imagen.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imagen.setImageDrawable(getResources().getDrawable(valor));
        return imagen;
    }

    /**
     * Loads the beach's features and photos, and makes no request once listaCarac already holds
     * ids, so a second run adds no duplicate features or photos.
     */
    class LoadImagenesByPlaya extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            if (listaCarac.isEmpty()) {
                int success = 0;
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Starts as an empty object rather than null, so the second block can read it even
                // when the request step throws; success then stays 0 and that block skips parsing.
                JSONObject json = new JSONObject();
                try {
                    // Reads the beach again from the activity. A missing extra or a detached
                    // fragment throws here, the RuntimeException is caught below, and both lists
                    // stay unchanged.
                    Bundle todosParametros = getActivity().getIntent().getExtras();
                    lugar = todosParametros.getParcelable("lugar");
                    params.add(new BasicNameValuePair("id", String.valueOf(lugar.get_id())));

                    json = jsonParser.makeHttpRequest(
                            url_imagenes, "GET", params);

                    Log.d("Servicios de la playa: ", json.toString());


                    // A "success" other than 1 leaves both lists empty. A missing key throws
                    // JSONException before success is set.
                    success = json.getInt(TAG_SUCCESS);
                    if (success == 1) {
                        caracJSON = json.getJSONArray(TAG_CARAC);
                        for (int i = 0; i < caracJSON.length(); i++) {
                            Integer id = caracJSON.getJSONObject(i).getInt(TAG_ID);
                            listaCarac.add(id);
                        }
                    }
                } catch (JSONException | RuntimeException e) {
                    Log.e("Tab0PlayaExtra", "Error al cargar las características", e);
                }
                // Photos are parsed in a separate try. If the features array breaks after success
                // was read as 1, the photos still load. A failure partway through an array keeps
                // the entries parsed before it.
                try {
                    if (success == 1) {
                        imagenesJSON = json.getJSONArray(TAG_IMAGES);
                        for (int i = 0; i < imagenesJSON.length(); i++) {
                            JSONObject c = imagenesJSON.getJSONObject(i);

                            String id = c.getString(TAG_ID);
                            String nombre = c.getString(TAG_NAME);
                            String desc = c.getString(TAG_DESC);
                            String url = c.getString(TAG_URL);

                            // Ids arrive as strings and are parsed here. A non-numeric id throws
                            // NumberFormatException, which the RuntimeException catch takes, and
                            // the loop ends at that entry.
                            ImagenPlaya imagen = new ImagenPlaya(Integer.parseInt(id), nombre, desc, url);
                            listaImagenes.add(imagen);
                        }
                    }
                } catch (JSONException | RuntimeException e) {
                    Log.e("Tab0PlayaExtra", "Error al cargar las imágenes", e);
                }
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Once the user has left the screen, the fragment has no activity left to update.
            if (getActivity() == null)
                return;
            // onPostExecute already runs on the main thread, so the Runnable runs at once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setupCaract();
                    for (ImagenPlaya imagen : listaImagenes) {
                        myHorizontalLayout.add(imagen);
                    }
                    // The bar is hidden only after both lists have been drawn, even when they are
                    // empty.
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    class RatingPlaya extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // A failed request must not keep the success of an earlier vote.
            success = 0;

            try {
                List<NameValuePair> params = new ArrayList<>();
                // lugar is the field set in onActivityCreated or by the loading task. If it is
                // null this throws, the exception is caught below, and the user sees the error
                // toast.
                params.add(new BasicNameValuePair(TAG_ID, String.valueOf(lugar.get_id())));
                params.add(new BasicNameValuePair("valoracion", String.valueOf(valoracion)));
                params.add(new BasicNameValuePair("numVotos", String.valueOf(numVotos)));

                JSONObject json = jsonParser.makeHttpRequest(
                        url_rating, "POST", params);

                Log.d("Valorar", json.toString());
                // Only a response whose "success" equals 1 counts; any exception leaves success at
                // 0.
                success = json.getInt(TAG_SUCCESS);

            } catch (JSONException | RuntimeException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (getActivity() == null)
                return;
            if (success == 1) {
                Toast.makeText(getActivity(), "Gracias por votar!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Hubo un error. Int\ufffdntelo m\ufffds tarde", Toast.LENGTH_SHORT).show();
            }
        }

        protected void onProgressUpdate(Integer integers) {

        }
    }
}
