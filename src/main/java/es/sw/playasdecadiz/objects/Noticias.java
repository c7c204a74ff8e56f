package es.sw.playasdecadiz.objects;

/**
 * A news item of the home screen. fecha keeps the server's yyyy-MM-dd HH:mm:ss text.
 */
public class Noticias {
    private int id;
    private String categoria;
    private String asunto;
    private String texto;
    private String fecha;
    private String web;

    public Noticias(int id, String categoria, String asunto, String texto, String fecha, String web) {
        super();
        this.id = id;
        this.categoria = categoria;
        this.asunto = asunto;
        this.texto = texto;
        this.fecha = fecha;
        this.web = web;
    }

    public int getId() {
        return id;
    }

    public String getCategoria() {
        return categoria;
    }

    public String getAsunto() {
        return asunto;
    }

    public String getTexto() {
        return texto;
    }

    public String getFecha() {
        return fecha;
    }

    public String getWeb() {
        return web;
    }
}
