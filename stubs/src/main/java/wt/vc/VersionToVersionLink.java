// Stand-in for the platform's link class whose both roles are versions; the stand-in holds each role by reference to the iteration given.
package wt.vc;

import wt.fc.ObjectToObjectLink;

public abstract class VersionToVersionLink extends ObjectToObjectLink {
}
