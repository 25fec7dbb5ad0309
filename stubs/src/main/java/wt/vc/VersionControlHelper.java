// Stand-in for the platform's version control helper: label and iteration accessors and the service.
package wt.vc;

import java.util.Iterator;

import wt.fc.ObjectReference;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.inf.container.WTContainerRef;
import wt.query.SearchCondition;
import wt.series.MultilevelSeries;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class VersionControlHelper {
   public static final VersionControlService service = new VersionControlService();

   public static VersionIdentifier getVersionIdentifier(Versioned versioned) { return versioned.getVersionIdentifier(); }

   public static void setVersionIdentifier(Versioned versioned, VersionIdentifier identifier) throws WTPropertyVetoException {
      versioned.getVersionInfo().setIdentifier(identifier);
   }

   /** A fresh series of the object's version series, for giving it another label. */
   public static MultilevelSeries getVersionIdentifierSeries(Versioned versioned) {
      return MultilevelSeries.newMultiLevelSeriesFromSeriesName(versioned.getMaster() == null
            ? VersionIdentifier.class.getName() : versioned.getMaster().getSeries());
   }

   public static MultilevelSeries getSeries(Class<?> versionedClass, WTContainerRef container) {
      // Both arguments are ignored in this stub, so every class and container gets the same
      // series, whereas the platform chooses the series configured for the class in that
      // container.
      return MultilevelSeries.newMultiLevelSeriesFromSeriesName(VersionIdentifier.class.getName());
   }

   public static IterationIdentifier getIterationIdentifier(Iterated iterated) { return iterated.getIterationIdentifier(); }

   public static void setIterationIdentifier(Iterated iterated, IterationIdentifier identifier) throws WTPropertyVetoException {
      iterated.getIterationInfo().setIdentifier(identifier);
   }

   public static IterationIdentifier firstIterationId(Iterated iterated) { return IterationIdentifier.newIterationIdentifier(); }

   public static long getBranchIdentifier(Iterated iterated) throws WTException { return iterated.getBranchIdentifier(); }

   public static boolean isLatestIteration(Iterated iterated) { return iterated.isLatestIteration(); }

   public static boolean isAOneOff(OneOffVersioned versioned) {
      return versioned.getOneOffVersionIdentifier() != null && versioned.getOneOffVersionIdentifier().getValue() != null;
   }

   public static boolean hasPredecessor(Iterated iterated) { return iterated.getIterationInfo().getPredecessor() != null; }

   /** The iteration this one was made from (its predecessor, or the original of a working copy). */
   public static ObjectReference getDerivedFrom(Iterated iterated) { return iterated.getIterationInfo().getPredecessor(); }

   /** Each iteration of the collection mapped to its predecessor; iterations without one are left out. */
   public static WTValuedMap getPredecessors(WTCollection iterations, boolean inflate) throws WTException {
      WTValuedMap map = new WTValuedHashMap();
      // The inflate flag is ignored here: each predecessor is always resolved through getObject,
      // unlike the platform, where the flag decides whether references are inflated.
      for (Iterator<?> i = iterations.persistableIterator(); i.hasNext();) {
         Iterated it = (Iterated) i.next();
         if (hasPredecessor(it))
            map.put(it, getDerivedFrom(it).getObject());
      }
      return map;
   }

   public static String getNote(Iterated iterated) { return iterated.getIterationInfo().getNote(); }

   public static void setNote(Iterated iterated, String note) throws WTPropertyVetoException {
      iterated.getIterationInfo().setNote(note);
   }

   /** Condition on the latest-iteration flag of the class's iterations. */
   public static SearchCondition getSearchCondition(Class<?> iteratedClass, boolean latest) throws WTException {
      return new SearchCondition(iteratedClass, "iterationInfo.latest", latest ? SearchCondition.IS_TRUE : SearchCondition.IS_FALSE);
   }
}
