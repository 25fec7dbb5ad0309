// Stand-in for the platform's role of an object (link or occurrence) that a build creates, identified by its build reference.
package wt.build;

import wt.fc.Persistable;

public interface BuildableObject extends Persistable {
   BuildReference getSourceIdentification();

   void setSourceIdentification(BuildReference sourceIdentification) throws wt.util.WTPropertyVetoException;
}
