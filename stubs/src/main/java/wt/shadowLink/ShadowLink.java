// Stand-in for the platform's link from a primary object's baseline (role A) to the baseline of an object embedded in it (role B).
package wt.shadowLink;

import wt.fc.ObjectToObjectLink;

public class ShadowLink extends ObjectToObjectLink {

    private static final long serialVersionUID = 1L;
}
