// Stand-in for the platform's interface of a reference to a persistent object.
package wt.fc;

public interface WTReference {

    Persistable getObject();

    QueryKey getKey();

    Class getReferencedClass();
}
