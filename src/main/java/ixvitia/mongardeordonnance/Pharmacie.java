package ixvitia.mongardeordonnance;

public class Pharmacie {
    String PHAR_NOM;
    String PHAR_ADRESSE;
    String PHAR_TEL;
    String PHAR_FAX;
    String PHAR_MAIL;
    String PHAR_OK;
    String PHAR_COMMENT;

    /**
     * Every field starts as an empty string, so this constructor is what keeps them non-null.
     */
    public Pharmacie() {
        PHAR_NOM = "";
        PHAR_ADRESSE = "";
        PHAR_TEL = "";
        PHAR_FAX = "";
        PHAR_MAIL = "";
        PHAR_OK = "";
        PHAR_COMMENT = "";
    }

    /**
     * Copies all seven fields from the given pharmacy. The source must be non-null.
     */
    public Pharmacie(Pharmacie P) {
        PHAR_NOM = P.PHAR_NOM;
        PHAR_ADRESSE = P.PHAR_ADRESSE;
        PHAR_TEL = P.PHAR_TEL;
        PHAR_FAX = P.PHAR_FAX;
        PHAR_MAIL = P.PHAR_MAIL;
        PHAR_OK = P.PHAR_OK;
        PHAR_COMMENT = P.PHAR_COMMENT;
    }
}
