/*
 * Holds an id, a label and a comment from the CLASSE_ALLERGIE table, all empty by default; the
 * second constructor copies all three from another instance.
 */
package ixvitia.mongardeordonnance;

public class Hypersensibilite {
    String CAL_ID = "";
    String CAL_LIBELLE = "";
    String CAL_COMMENT = "";

    public Hypersensibilite() {
        CAL_ID = "";
        CAL_LIBELLE = "";
        CAL_COMMENT = "";
    }

    public Hypersensibilite(Hypersensibilite source) {
        CAL_ID = source.CAL_ID;
        CAL_LIBELLE = source.CAL_LIBELLE;
        CAL_COMMENT = source.CAL_COMMENT;
    }
}
