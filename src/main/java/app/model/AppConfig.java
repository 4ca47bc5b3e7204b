/*
 * Holds one configuration record: annee, id, mk, numero and traite, set as public fields and read
 * through getters.
 */
package app.model;

public class AppConfig {

    public String annee;
    public int id;
    public String mk;

    public String numero;

    public String traite;

    public String getAnnee() {
        return annee;
    }

    public int getId() {
        return id;
    }

    public String getMk() {
        return mk;
    }

    public String getNumero() {
        return numero;
    }

    public String getTraite() {
        return traite;
    }

}
