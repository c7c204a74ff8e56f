package es.sw.playasdecadiz.objects;

/**
 * A comment on a beach or a service, as shown in the comment lists.
 */
public class Comentarios {
    private int id;
    private String comentario;
    private String fecha;
    private String nombreUsuario;

    public Comentarios(int id, String comentario, String fecha, String nombreUsuario) {
        super();
        this.id = id;
        this.comentario = comentario;
        this.fecha = fecha;
        this.nombreUsuario = nombreUsuario;
    }

    public int getId() {
        return id;
    }

    public String getComentario() {
        return comentario;
    }

    public String getFecha() {
        return fecha;
    }

    public String getNombreUsuario() {
        return nombreUsuario;
    }
}
