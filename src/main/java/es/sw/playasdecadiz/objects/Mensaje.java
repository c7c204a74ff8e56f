package es.sw.playasdecadiz.objects;

/**
 * A message received by the user, as listed in the received messages screen.
 */
public class Mensaje {
    private int _id;
    private int idUsuario;
    private String asunto;
    private String texto;
    private String fechaEnvio;

    public Mensaje(int _id, int idUsuario, String asunto, String texto, String fechaEnvio) {
        super();
        this._id = _id;
        this.idUsuario = idUsuario;
        this.asunto = asunto;
        this.texto = texto;
        this.fechaEnvio = fechaEnvio;
    }

    public int get_id() {
        return _id;
    }

    public String getAsunto() {
        return asunto;
    }

    public String getTexto() {
        return texto;
    }

    public String getFechaEnvio() {
        return fechaEnvio;
    }
}
