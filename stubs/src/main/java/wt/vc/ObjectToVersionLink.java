// Stand-in for the platform's link class whose role A is any object, role B a version; the stand-in holds each role by reference to the iteration given.
package wt.vc;

import wt.fc.ObjectToObjectLink;

public abstract class ObjectToVersionLink extends ObjectToObjectLink {
}
