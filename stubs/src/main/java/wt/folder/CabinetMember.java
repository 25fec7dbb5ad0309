// Stand-in for the platform's interface of objects kept directly in a cabinet.
package wt.folder;

public interface CabinetMember extends wt.fc.Persistable {
}
