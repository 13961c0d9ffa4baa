/*
 * Holds three string fields, all empty by default, and copies them field by field from another
 * instance.
 */
package ixvitia.mongardeordonnance;

public class Pathologie {
    String ETP_ID;
    String ETP_INTITULE;
    String ETP_COMMENT="";

    public Pathologie() {
        ETP_ID="";
        ETP_INTITULE="";
        ETP_COMMENT="";
    }

    public Pathologie(Pathologie m) {
        ETP_ID=m.ETP_ID;
        ETP_INTITULE=m.ETP_INTITULE;
        ETP_COMMENT=m.ETP_COMMENT;
    }
}
