// Stand-in for the platform's record of a build reference whose built link was deleted from a part.
package wt.part.build;

import wt.fc.WTObject;

public class DeletedBuildReference extends WTObject {
   private static final long serialVersionUID = 1L;
}
