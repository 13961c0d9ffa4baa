package ixvitia.mongardeordonnance;

public class Medicament {
    String PRD_ID;
    String PRD_CODECIP7;
    String PRD_CODECIP13;
    String PRD_CODEEAN;
    String PRD_LIBELLE;
    String PRD_LIBELLEETIQUETTECOURT;
    String PRD_LIBELLEETIQUETTESUITE;
    String PRD_IMG;
    String PRD_TYPE = "C";
    String PRD_COMMENT="";
    int PRD_NUM=0;

    /**
     * Every string starts empty instead of null, so callers can read any field without a null
     * check. PRD_TYPE defaults to "C".
     */
    public Medicament() {
        PRD_ID = "";
        PRD_CODECIP7 = "";
        PRD_CODECIP13 = "";
        PRD_CODEEAN = "";
        PRD_LIBELLE = "";
        PRD_LIBELLEETIQUETTECOURT = "";
        PRD_LIBELLEETIQUETTESUITE = "";
        PRD_IMG = "";
        PRD_TYPE = "C";
        PRD_COMMENT="";
        PRD_NUM=0;
    }

    /**
     * Copies every field from the given product except PRD_NUM, which always restarts at 0 in the
     * copy. The strings are shared references, which is harmless because Java strings are
     * immutable.
     */
    public Medicament(Medicament m) {
        PRD_ID = m.PRD_ID;
        PRD_CODECIP7 = m.PRD_CODECIP7;
        PRD_CODECIP13 = m.PRD_CODECIP13;
        PRD_CODEEAN = m.PRD_CODEEAN;
        PRD_LIBELLE = m.PRD_LIBELLE;
        PRD_LIBELLEETIQUETTECOURT = m.PRD_LIBELLEETIQUETTECOURT;
        PRD_LIBELLEETIQUETTESUITE = m.PRD_LIBELLEETIQUETTESUITE;
        PRD_IMG = m.PRD_IMG;
        PRD_TYPE = m.PRD_TYPE;
        PRD_COMMENT=m.PRD_COMMENT;
        PRD_NUM=0;
    }
}
