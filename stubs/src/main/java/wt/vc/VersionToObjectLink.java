// Stand-in for the platform's link class whose role A is a version, role B any object; the stand-in holds each role by reference to the iteration given.
package wt.vc;

import wt.fc.ObjectToObjectLink;

public abstract class VersionToObjectLink extends ObjectToObjectLink {
}
