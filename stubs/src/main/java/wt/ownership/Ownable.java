// Stand-in for the platform's interface of objects that have an owner.
package wt.ownership;

public interface Ownable extends wt.fc.Persistable {
}
