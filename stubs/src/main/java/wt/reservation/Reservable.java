// Stand-in for the platform's interface of objects that can be reserved for editing.
package wt.reservation;

public interface Reservable extends wt.fc.Persistable {
}
