// Stand-in for the platform's marker of objects that can carry electronic signatures.
package wt.org.electronicIdentity;

public interface ElectronicallySignable {
}
