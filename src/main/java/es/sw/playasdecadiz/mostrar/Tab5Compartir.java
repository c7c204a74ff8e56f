/*
 * Supplies a tab's content by inflating a fixed linear layout into the given container, building
 * no view when there is no container.
 */
package es.sw.playasdecadiz.mostrar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import es.sw.playasdecadiz.R;

public class Tab5Compartir extends Fragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if (container == null) {
            return null;
        }
        // Passing false leaves attaching to the fragment framework, which adds the returned view
        // to the container itself.
        LinearLayout root = (LinearLayout)inflater.inflate(R.layout.mostrar_tab5, container, false);
        return root;        
	}

}
