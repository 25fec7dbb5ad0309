// Stand-in for the platform's interface of a usage link that can stand for a generic (configurable) usage.
package wt.generic;

import wt.fc.BinaryLink;

public interface GenericizableLink extends BinaryLink {
}
