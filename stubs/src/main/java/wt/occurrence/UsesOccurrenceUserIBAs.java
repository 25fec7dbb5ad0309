// Stand-in for the platform's holder of the user attributes of a uses occurrence.
package wt.occurrence;

import wt.fc.WTObject;

public class UsesOccurrenceUserIBAs extends WTObject {
   private static final long serialVersionUID = 1L;
}
