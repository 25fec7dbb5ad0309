// Stand-in for the platform's record of an object as a context knows it: its class and id, and the stored baseline's own id (0 before it is stored).
package wt.shadow;

public interface ShadowObject {

    String getClassType();

    long getID();

    /** The state of the object when recorded (its iteration and update count). */
    String getChecksum();

    long getPrimaryKey();
}
