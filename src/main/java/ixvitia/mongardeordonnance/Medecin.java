/*
 * Holder of eight string fields. The no-argument constructor sets each to an empty string rather
 * than null.
 */
package ixvitia.mongardeordonnance;

public class Medecin {

    String MED_NOM;
    String MED_TEL;
    String MED_PORT;
    String MED_ADRESSE;
    String MED_COMMENT;
    String MED_IMG;
    String MED_SPE;
    String MED_MAIL;

    public Medecin()
    {
        MED_NOM = "";
        MED_TEL = "";
        MED_PORT = "";
        MED_ADRESSE = "";
        MED_COMMENT = "";
        MED_IMG = "";
        MED_SPE = "";
        MED_MAIL = "";
    }

    /**
     * Strings are immutable, so copying references gives an independent copy; m must not be null.
     */
    public Medecin(Medecin m)
    {
        MED_NOM = m.MED_NOM;
        MED_TEL = m.MED_TEL;
        MED_PORT = m.MED_PORT;
        MED_ADRESSE = m.MED_ADRESSE;
        MED_COMMENT = m.MED_COMMENT;
        MED_IMG = m.MED_IMG;
        MED_SPE = m.MED_SPE;
        MED_MAIL = m.MED_MAIL;
    }
}
