package es.sw.playasdecadiz.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Items live in the inherited list storage, which listado names; size, add and get go to it, so
 * the other list methods (iteration, isEmpty...) see the same items, and it is written to the parcel.
 */
public class ListaLugares extends ArrayList<Lugar> implements Parcelable {


	private static final long serialVersionUID = 1L;
	public static final Parcelable.Creator<?> CREATOR = new Parcelable.Creator<ListaLugares>() {
		public ListaLugares createFromParcel(Parcel in) {
			return new ListaLugares(in);
		}

		public ListaLugares[] newArray(int arg0) {
			return new ListaLugares[arg0];
		}
	};

	private List<Lugar> listado = this;

	public ListaLugares() {
	}

	public ListaLugares(Parcel in) {
		this.readfromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Per item the layout is id, name, description, image length, latitude, longitude;
		// readfromParcel must read in exactly this order.
		int size = listado.size();
		dest.writeInt(size);
		if (size > 0)
			for (Lugar lugar : listado) {
				dest.writeInt(lugar.get_id());
				dest.writeString(lugar.getNombre());
				dest.writeString(lugar.getDescripcion());
				// sin imagen
				dest.writeInt(-1);
				dest.writeDouble(lugar.getLatitud());
				dest.writeDouble(lugar.getLongitud());
			}
	}

	private void readfromParcel(Parcel in) {
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			Lugar lugar = new Lugar();
			lugar.set_id(in.readInt());
			lugar.setNombre(in.readString());
			lugar.setDescripcion(in.readString());
			// A length other than -1 is followed by that many bytes, which are read only to keep
			// later fields aligned; the image is not kept.
			int lenght = in.readInt();
			if (lenght != -1) {
				byte[] data = new byte[lenght];
				in.readByteArray(data);
			} // el else es sin imagen

			lugar.setLatitud(in.readDouble());
			lugar.setLongitud(in.readDouble());

			listado.add(lugar);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int size() {
		return super.size();
	}
	
	@Override
	public boolean add(Lugar lugar){
		super.add(lugar);
		return true;
	}
	
	public Lugar get(int posicion){
		return super.get(posicion);
	}

}
