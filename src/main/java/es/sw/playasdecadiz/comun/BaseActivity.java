/*
 * Shared base activity for the app's place screens. Subclasses hand it their widgets through the
 * setters, and mapearActivity then fills those widgets, either from a Lugar or from the extras
 * sent by navegarActivity. It also builds the app's dialogs and keeps the last one so it can be
 * dismissed later. getAllLugares queries places through ComunActivity into cursorLugares.
 * goAnterior and goSiguiente step posicion through listadoElementos and remap the screen each
 * time.
 */
package es.sw.playasdecadiz.comun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.objects.ListaLugares;
import es.sw.playasdecadiz.objects.Lugar;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseActivity extends SherlockActivity {
    /**
     * Ids handled by onCreateDialog; DIALOG_ALERT has no case there, so asking for it returns
     * whatever dialog was built last, or null if none was.
     */
    public static final int DIALOG_PROGRESS = 1;
    public static final int DIALOG_ALERT = 0;
    public static final int DIALOG_SELECT = 2;
    public static final int DIALOG_ABOUT = 3;
    /**
     * Request code for the startActivityForResult call in the Lugar/position overload, so
     * onActivityResult can recognise the reply.
     */
    public static final int REQ_CODE=1;

    /**
     * Holds only the most recent dialog from onCreateDialog; an older one is no longer reachable
     * through ocultarDialogo.
     */
    private Dialog dialogoActivo = null;
    /**
     * These widgets start null and must be set by the subclass before mapearActivity runs, or the
     * NullPointerException paths there are taken.
     */
    private ImageButton imageButton;
    private Cursor cursorLugares;

    private Integer id;
    private TextView nombre;
    private TextView descripcion;
    private TextView latitud;
    private TextView longitud;
    private String favorito;
    private byte[] blob;

    /**
     * Index into listadoElementos, kept within 0..size-1 by goAnterior and goSiguiente.
     */
    private int posicion;
    /**
     * getAllLugares replaces this with a new empty list and fills only cursorLugares, so the list
     * keeps whatever the subclass adds.
     */
    private ListaLugares listadoElementos = new ListaLugares();

    public Cursor getCursorLugares() {
        return cursorLugares;
    }
    public void setCursorLugares(Cursor cursorLugares) {
        this.cursorLugares = cursorLugares;
    }

    public ImageButton getImageButton() {
        return imageButton;
    }
    public void setImageButton(ImageButton imageButton) {
        this.imageButton = imageButton;
    }
    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    public TextView getNombre() {
        return nombre;
    }
    public void setNombre(TextView nombre) {
        this.nombre = nombre;
    }
    public TextView getDescripcion() {
        return descripcion;
    }
    public void setDescripcion(TextView descripcion) {
        this.descripcion = descripcion;
    }
    public TextView getLatitud() {
        return latitud;
    }
    public void setLatitud(TextView latitud) {
        this.latitud = latitud;
    }
    public TextView getLongitud() {
        return longitud;
    }
    public void setLongitud(TextView longitud) {
        this.longitud = longitud;
    }
    public String getFavorito() {
        return favorito;
    }
    public void setFavorito(String favorito) {
        this.favorito = favorito;
    }
    public byte[] getBlob() {
        return blob;
    }
    public void setBlob(byte[] blob) {
        this.blob = blob;
    }
    public int getPosicion() {
        return posicion;
    }
    public void setPosicion(int posicion) {
        this.posicion = posicion;
    }
    public ListaLugares getListadoElementos() {
        return listadoElementos;
    }
    public void setListadoElementos(ListaLugares listadoElementos) {
        this.listadoElementos = listadoElementos;
    }

    /**
     * Same as the three-argument form with a null list.
     */
    public void navegarActivity(Class<?> clase, Object parametro) {
        navegarActivity(clase, parametro, null);
    }

    /**
     * The extra key depends on the runtime type of parametro: only the first matching branch runs,
     * and a type not listed (a Long, say) adds no extra at all.
     */
    public void navegarActivity(Class<?> clase, Object parametro, ListaLugares listado) {
        Intent intent = new Intent(getApplicationContext(), clase);

        if (parametro != null) {
            if(parametro instanceof String){
                intent.putExtra("parametro1", (String) parametro);
            }else if(parametro instanceof Integer){
                intent.putExtra("posicion", (Integer) parametro);
            }else if(parametro instanceof Boolean){
                intent.putExtra("favorito", (Boolean) parametro);
            } else if(parametro instanceof byte[]){
                intent.putExtra("foto_max", (byte[]) parametro);
            }else if (parametro instanceof Lugar) {
                // The Lugar is sent as separate extras under the same keys that the no-argument
                // mapearActivity reads back.
                intent.putExtra("_id", ((Lugar) parametro).get_id());
                intent.putExtra("nombre", ((Lugar) parametro).getNombre());
                intent.putExtra("descripcion", ((Lugar) parametro).getDescripcion());
                intent.putExtra("latitud", ((Lugar) parametro).getLatitud());
                intent.putExtra("longitud", ((Lugar) parametro).getLongitud());
            }
        }
        startActivity(intent);
    }

    /**
     * The Lugar travels whole as a Parcelable under "lugar", for getObjetoLugar and getLugar;
     * "position" is added only when lugar is non-null.
     */
    public void navegarActivity(Class<?> clase, Lugar lugar, int position) {
        Intent intent = new Intent(getApplicationContext(), clase);
        if (lugar != null) {
            Bundle contenedor = new Bundle();
            contenedor.putParcelable("lugar", lugar);
            intent.putExtras(contenedor);
            intent.putExtra("position", position);
        }
        startActivityForResult(intent, REQ_CODE);
    }

    public void navegarAlFrenteActivity(Class<?> clase, Lugar lugar) {
        Intent intent = new Intent(getApplicationContext(), clase);
            // CLEAR_TOP finishes every activity above the target if it is already on the stack;
            // "EXIT" is set even when no Lugar is given.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
        if (lugar != null) {
            Bundle contenedor = new Bundle();
            contenedor.putParcelable("lugar", lugar);
            intent.putExtras(contenedor);
        }
        startActivity(intent);
    }

    /**
     * Copies only the id, name and description; the coordinates, image and favorito are left
     * untouched.
     */
    public void mapearActivity(Lugar lugar) {
        this.setId(lugar.get_id());
        this.getNombre().setText(lugar.getNombre());
        this.getDescripcion().setText(lugar.getDescripcion());
    }

    /**
     * Returns true only when the "_id" extra (an int, as navegarActivity puts it) is found. Any
     * NullPointerException in this block, from missing extras or an unset TextView, returns false
     * and skips the image, but texts already set stay. Missing coordinates show "0.0" and a
     * missing favorito becomes the text "null".
     */
    public Boolean mapearActivity() {
        Boolean editable = false;

        Bundle todosParametros;
        try {
            Intent intent = getIntent();
            todosParametros = intent.getExtras();

            // The key check avoids taking getInt's default of 0 as a real id when "_id" is absent.
            if (todosParametros.containsKey("_id")) {
                this.setId(todosParametros.getInt("_id"));
                editable = true;
            }

            this.getNombre().setText(todosParametros.getString("nombre"));
            this.getDescripcion().setText(todosParametros.getString("descripcion"));
            this.getLatitud().setText(String.valueOf(todosParametros.getDouble("latitud")));
            this.getLongitud().setText(String.valueOf(todosParametros.getDouble("longitud")));
            this.setFavorito(String.valueOf(todosParametros.getString("favorito")));

        } catch (NullPointerException e) {
            //Items con el bundle vacio.
            editable=false;
            return editable;
        }

        try {//Si la imagen es vacia peta, no se cuelga la aplicacion.
            //Obtener imagen
            byte[] blob = todosParametros.getByteArray("blob");
            // A missing "blob" extra gives a null array, so blob.length throws and the catch below
            // leaves the button image as it was.
            Bitmap bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length);

            //Cargarla en el boton
            this.getImageButton().setImageBitmap(bmp);
            // Lets the button resize to keep the bitmap's aspect ratio.
            this.getImageButton().setAdjustViewBounds(true);
        } catch (NullPointerException e) {}

        return editable;
    }

    /**
     * Builds a dialog for the given id and stores it in dialogoActivo before returning it.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        switch (id) {
            case DIALOG_PROGRESS:
                // show() already displays the dialog; the true argument makes the progress
                // indeterminate.
                dialogoActivo=ProgressDialog.show(this, "", "Cargando, espere...", true);
                break;
            case DIALOG_SELECT:
                builder = new AlertDialog.Builder(this);
                builder.setTitle("Agregar a favoritos");
                builder.setMessage("\ufffdDesea agregar este lugar a favoritos?");
                // With cancelable false, the back key does nothing; only the buttons close it.
                builder.setCancelable(false);
                builder.setPositiveButton("Si", null);
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                dialogoActivo = builder.create();
                break;
            case DIALOG_ABOUT:
                builder = new AlertDialog.Builder(this);
                builder.setTitle("Informaci\ufffdn");
                builder.setMessage("Aplicaci\ufffdn desarrollada por Carlos Ruiz Ortega.Pr\ufffdctica final del Curso de Programaci\ufffdn para Android.");
                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                dialogoActivo = builder.create();
                break;
        }
        return dialogoActivo;
    }

    public void ocultarDialogo() {
        // The null check covers calls made before any dialog exists.
        if(dialogoActivo!=null){
            dialogoActivo.dismiss();
        }
    }

    /**
     * Unlike getLugar, this throws a NullPointerException when the intent has no extras at all.
     */
    public Lugar getObjetoLugar() {
        Bundle contenedor = getIntent().getExtras();
        Lugar lugar = contenedor.getParcelable("lugar");
        return lugar;
    }

    /**
     * Reads a ListaLugares sent as a Parcelable under "array"; it is null if that key is missing.
     */
    public ListaLugares getObjetoListado() {
        Bundle contenedor = getIntent().getExtras();
        ListaLugares arrayLugar = contenedor.getParcelable("array");
        return arrayLugar;
    }

    public Lugar goAnterior() {
        // Clamped at the first item: from posicion 0 it stays at 0 and just reloads item 0.
        if (posicion > 0)
            posicion--;

        Lugar lugar = this.listadoElementos.get(posicion);
        this.mapearActivity(lugar);
        return lugar;
    }

    public Lugar goSiguiente() {
        // Clamped at the last item: with 3 items and posicion 2, it stays at 2.
        if (posicion < this.listadoElementos.size() - 1)
            posicion++;
        Lugar lugar = this.listadoElementos.get(posicion);
        this.mapearActivity(lugar);
        return lugar;
    }

    public Lugar getLugar() {
        // Any exception, such as missing extras, is printed and the method returns null instead of
        // failing.
        Lugar lugar = null;
        try {
            Bundle contenedor = getIntent().getExtras();
            lugar = contenedor.getParcelable("lugar");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lugar;
    }

    /**
     * Unboxes favoritos, so passing null throws. Afterwards the rows are in cursorLugares, while
     * listadoElementos is left empty.
     */
    protected void getAllLugares(Boolean favoritos) {
        this.listadoElementos = new ListaLugares();
        String[] columnas = {"_id", "nombre", "descripcion", "foto",
                "latitud", "longitud", "favorito"};
        // The selection string keeps only rows whose favorito column equals 'SI'; a null selection
        // returns all rows.
        if (favoritos) { //Si es true hace funcion de filtro por favorito/no favorito
            cursorLugares = ComunActivity.mostrarPorCriterio(this.getContentResolver(),
                    "lugar", columnas, "favorito == 'SI'");
        } else {
            cursorLugares = ComunActivity.mostrarPorCriterio(this.getContentResolver(),
                    "lugar", columnas, null);
        }
    }

    /**
     *
     * @param context para esta clase
     * @param lista diccionario de objetos HashMap con clave y valor
     * @param camposListado nombres de las claves de la coleccion
     * @return adapter con formato personalizado
     */
    public static ListAdapter obtenerAdapterPerso(Context context, ArrayList<HashMap<String, String>> lista, String[] camposListado){
        ListAdapter adapter;
        // Keys and view ids are paired by position: camposListado[0] fills id_playa, [1] the title
        // and [2] the subtitle of each row.
        adapter = new SimpleAdapter(context,lista, R.layout.listado_perso, camposListado,
                                    new int[] { R.id.id_playa, R.id.titulo_celda, R.id.subtitulo_celda });
        return adapter;
    }
}
