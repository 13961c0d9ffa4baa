/*
 * Holds four string fields that start empty; the copy constructor takes each one from another
 * instance.
 */
package ixvitia.mongardeordonnance;

public class PostIt {
    String PIT_NOM;
    String PIT_DATE;
    String PIT_TEXT;
    String PIT_IMG;

    public PostIt() {
        PIT_NOM="";
        PIT_DATE="";
        PIT_TEXT="";
        PIT_IMG="";
    }

    public PostIt(PostIt p) {
        PIT_NOM=p.PIT_NOM;
        PIT_DATE=p.PIT_DATE;
        PIT_TEXT=p.PIT_TEXT;
        PIT_IMG=p.PIT_IMG;
    }
}
