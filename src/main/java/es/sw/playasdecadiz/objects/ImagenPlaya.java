package es.sw.playasdecadiz.objects;

/**
 * An image of a beach or a service: its name, description and the url it is loaded from.
 */
public class ImagenPlaya {
    private int id;
    private String nombre;
    private String descripcion;
    private String url;

    public ImagenPlaya(int id, String nombre, String descripcion, String url) {
        super();
        this.id = id;
        this.nombre = nombre;
        this.descripcion = descripcion;
        this.url = url;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getUrl() {
        return url;
    }
}
