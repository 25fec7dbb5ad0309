package wt.epm.ndi.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import wt.epm.EPMDocument;
import wt.epm.ndi.EPMNDDerivedRepSet;
import wt.epm.ndi.EPMNDDerivedRepresentation;
import wt.fc.ObjectIdentifier;
import wt.fc.PersistenceHelper;

/**
 * The derived representations of one build rule, collected for the neutral data.
 */
public class EPMNDDerivedRepSetImpl implements EPMNDDerivedRepSet {

   private final List<EPMNDDerivedRepresentation> representations = new ArrayList<EPMNDDerivedRepresentation>();

   /**
    * Adds the representation built from a document. Without read access to the source document,
    * the representation is kept but does not name its source.
    */
   public void addRepresentation(EPMDocument built, EPMDocument builtBy, String asStoredName, boolean direct, boolean sourceReadable) {
      final ObjectIdentifier source = sourceReadable ? PersistenceHelper.getObjectIdentifier(builtBy) : null;
      representations.add(new EPMNDDerivedRepresentation() {
         public ObjectIdentifier getObjectId() {
            return source;
         }

         public String getCADName() {
            return built.getCADName();
         }

         public Collection<wt.epm.ndi.EPMNDDerivedFrom> getDerivedFrom() {
            List<wt.epm.ndi.EPMNDDerivedFrom> from = new ArrayList<wt.epm.ndi.EPMNDDerivedFrom>();
            from.add(new wt.epm.ndi.EPMNDDerivedFrom() {
               public ObjectIdentifier getIterationObjectId() {
                  return source;
               }
            });
            return from;
         }

         @Override
         public String toString() {
            return built.getCADName() + (asStoredName == null ? "" : " (" + asStoredName + ")") + (direct ? " from " : " via ") + source;
         }
      });
   }

   public Collection<EPMNDDerivedRepresentation> getDerivedRep() {
      return representations;
   }
}
