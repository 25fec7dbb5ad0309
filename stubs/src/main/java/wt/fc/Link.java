// Stand-in for the platform's interface of an association between persistent objects.
package wt.fc;

public interface Link extends Persistable {
}
