/*
 * Plain holder of five string fields that start empty, with a copy constructor for duplicating an
 * instance.
 */
package ixvitia.mongardeordonnance;

public class Ordonnance {
    String ORDO_DATE;
    String ORDO_MEDECIN;
    String ORDO_DUREE;
    String ORDO_DELIV;
    String ORDO_IMG;

    public Ordonnance() {
        ORDO_DATE="";
        ORDO_MEDECIN="";
        ORDO_DUREE="";
        ORDO_DELIV="";
        ORDO_IMG="";
    }

    /**
     * Copies each field, so the new object holds the same five strings as o.
     */
    public Ordonnance(Ordonnance o) {
        ORDO_DATE=o.ORDO_DATE;
        ORDO_MEDECIN=o.ORDO_MEDECIN;
        ORDO_DUREE=o.ORDO_DUREE;
        ORDO_DELIV=o.ORDO_DELIV;
        ORDO_IMG=o.ORDO_IMG;
    }
}
