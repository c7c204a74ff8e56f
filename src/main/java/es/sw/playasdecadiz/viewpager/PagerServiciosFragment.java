/*
 * Shows one page of a service's details. newInstance stores the layout id and the Servicios object
 * in fields, and onSaveInstanceState and onCreate carry both through recreation in a Bundle.
 * onCreateView inflates that layout into the pager's container. onActivityCreated then fills name
 * and description for tab0, or address, phone, email and web for tab0_extra, and leaves any other
 * layout empty.
 */
package es.sw.playasdecadiz.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.sw.playasdecadiz.R;
import es.sw.playasdecadiz.objects.Servicios;
import es.sw.playasdecadiz.preferencias.PreferenciasUtils;

public final class PagerServiciosFragment extends Fragment {

    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String KEY_SERVICIO = "TestFragment:Servicio";
    
    private int mContent;
	private String id;
    private TextView nombreServ;
    private TextView direcServ;
    private TextView teleServ;
    private TextView emailServ;
    private TextView webServ;
    private TextView descServ;

    private Servicios servicio;

    public static PagerServiciosFragment newInstance(Object content, Servicios servicio) {
        PagerServiciosFragment fragment = new PagerServiciosFragment();

        // Valor integer que identifica el layout
        fragment.mContent = (int) content;
        
        // Servicio a mostrar
        fragment.servicio = servicio;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoration is keyed on KEY_CONTENT, and the service comes back through getParcelable
        // because onSaveInstanceState stores it as a Parcelable.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getInt(KEY_CONTENT);
            servicio = savedInstanceState.getParcelable(KEY_SERVICIO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, for example when the pager has not supplied one, no view is created
        // and the page stays blank.
        if(container == null) {
            return null;
        }        
        
        // The cast requires the layout's root element to be a RelativeLayout; otherwise it throws
        // ClassCastException.
        return (RelativeLayout) inflater.inflate(mContent, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        id = PreferenciasUtils.getStringAtributePreferences(getActivity(), "MisPreferencias", "id_user", "0");
        
        if(mContent == R.layout.mostrar_servicio_tab0) {
            loadInfoServicio1();
        } else if (mContent == R.layout.mostrar_servicio_tab0_extra) {
            loadInfoServicio2();
        }
    }


    private void loadInfoServicio1() {
        // findViewById on the activity searches the whole window and returns the first view with
        // the id, not necessarily one inside this page.
        nombreServ = (TextView) getActivity().findViewById(R.id.text_nombre_serv);
        descServ = (TextView) getActivity().findViewById(R.id.text_desc_serv);

        nombreServ.setText(servicio.getNombreServ());
        descServ.setText(servicio.getDescServ());
    }

    private void loadInfoServicio2() {
        direcServ = (TextView) getActivity().findViewById(R.id.text_direc);
        teleServ = (TextView) getActivity().findViewById(R.id.text_tele);
        emailServ = (TextView) getActivity().findViewById(R.id.text_email);
        webServ = (TextView) getActivity().findViewById(R.id.text_web);

        direcServ.setText(servicio.getDireccion());
        teleServ.setText(servicio.getTelefono());
        emailServ.setText(servicio.getEmail());
        webServ.setText(servicio.getWeb());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are written here so that onCreate can rebuild the page after the fragment is
        // recreated.
        outState.putInt(KEY_CONTENT, mContent);
        outState.putParcelable(KEY_SERVICIO, servicio);
    }

}
