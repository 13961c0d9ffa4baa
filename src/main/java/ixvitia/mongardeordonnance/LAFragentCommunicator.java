/*
 * Host callbacks: LADataBase tasks deliver tables through FragData and result arrays through
 * FragRetObject.
 */
package ixvitia.mongardeordonnance;

public interface LAFragentCommunicator {
    void FragAction(int action);
    void FragData(String[][] data);
    void FragRetObject(Object data);
    void FragRetData(String[][] data);
    void ReloadPatient();
    void ReloadDataBase();
}
