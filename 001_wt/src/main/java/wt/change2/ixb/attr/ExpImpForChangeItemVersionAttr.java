/*
 * Writes a change item's version identity into an IXB element on export, compares it with an
 * existing object during batch conflict checks, and rebuilds it on import. Four values travel
 * together: the version id, the iteration id, the version level and the series, with the series
 * read from and written to the master rather than the version. Each path calls a protected one-off
 * hook after its standard work; the hooks do nothing here, so subclasses can add to any path
 * without changing the shared steps.
 */
package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import java.util.List;

import wt.change2.VersionableChangeItem;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ElementImporter;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.ixb.publicforhandlers.LogHelper;
import wt.series.IntegerSeries;
import wt.series.MultilevelSeries;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.IterationIdentifier;
import wt.vc.VersionControlHelper;
import wt.vc.VersionIdentifier;

/**
 * Includes all version attributes referenced from class
 * wt.change2.VersionableChangeItem.
 */
@ExportableType(handlerType = "Attribute", className = wt.change2.VersionableChangeItem.class, generateCode = false)
public class ExpImpForChangeItemVersionAttr extends _ExpImpForChangeItemVersionAttr {

    /**
     * Export the attribute.
     *
     * @param object ob
     * @param element e
     * @param exporter eh
     */
    @Override
    public void exportAttribute(final Object object, final IxbElement element,
			final Exporter exporter) throws WTException {
        // first, retrieve the object
        final VersionableChangeItem ob = (VersionableChangeItem) object;

        // Any exception, such as one from missing version or iteration info, is only logged, so
        // values added before the failure stay in the element and the caller sees a normal return.
        try {
			String series = ob.getMaster().getSeries();

			// get the version levels
			String level = ob.getVersionInfo().getIdentifier().getSeries()
					.getLevel().toString();

			// get the version
			String version = ob.getVersionInfo().getIdentifier().getValue();

			// get the iteration
			String iteration = ob.getIterationInfo().getIdentifier().getValue();
			// export the attributes

			element.addValue("versionInfo/versionId", version);
			element.addValue("versionInfo/iterationId", iteration);

			// The hook runs after versionId and iterationId are added and before level and series,
			// so a subclass sees a partly filled element at this point.
			exportOneOffVersionAttribute(ob, element, exporter);

			element.addValue("versionInfo/versionLevel", level);
			element.addValue("versionInfo/series", series);
        } catch( Exception exc ) {
            LogHelper.devExc( exc, "Exception in ExpImpForChangeItemVersionAttr"
                + ", ob=<" + ob + ">" );
        }
    }

	/**
	 * Intentionally empty extension point; subclasses may add extra version values to the element
	 * here.
	 */
	protected void exportOneOffVersionAttribute(VersionableChangeItem object, IxbElement element, Exporter exporter) throws WTException {
	}
	
	/**
	 * Each pair is skipped if the importer says to ignore its conflicts or if it has no object.
	 * Otherwise the four XML version values are compared with the object's current values, and
	 * each comparison reports through the importer under its own conflict resource key.
	 */
	public void checkConflictForAttributeBatch(List<IxbHndHelper.ElementObjectPair> theElementObjectPairs, Importer importer, ElementImporter mh) throws WTException {
		for (IxbHndHelper.ElementObjectPair pair : theElementObjectPairs) {
			IxbElement element = pair.element;
			Object object = pair.object;
			
			// dont check conflict for ignored objects
			if(IxbHndHelper.shouldIgnoreAttributeConflict(object, element, importer)) {
				continue;
			}
			
			// A null object leaves nothing in the database to compare against, so no conflict is
			// checked for that pair.
			if (object != null) {
				try {

					// Store the current object being conflict check - used to build informative debug log message
					if (mh != null) {
						// The display ID is set only when an element importer is given; otherwise
						// objectKey is whatever ID the conflict set already holds.
						importer.generalConflictSet.setCurrentObjectID(mh.getObjectDisplayID(element, importer));
					}
					String objectKey = importer.generalConflictSet.getCurrentObjectID();
					
					importer.setCurrentObjId(element);

					String Version = null;
					String Level = null;
					String Iteration = null;
					String Series = null;
	
					String dbVersion = null;
					String dbLevel = null;
					String dbIteration = null;
					String dbSeries = null;
	
					// get the current versionInfo for the import XML
					Version = element.getValue("versionInfo/versionId");
					// A missing tag yields null here, and that null goes unchanged into the
					// comparison.
					Level = element.getValue("versionInfo/versionLevel");
					Iteration = element.getValue("versionInfo/iterationId");
					Series = element.getValue("versionInfo/series");
	
					// get the current versionInfo from the database
					VersionableChangeItem ob = (VersionableChangeItem) object;
					// These reads take the same paths as exportAttribute, so a round-tripped
					// object compares value for value.
					dbVersion = ob.getVersionInfo().getIdentifier().getValue();
					dbLevel = ob.getVersionInfo().getIdentifier().getSeries()
							.getLevel().toString();
					dbIteration = ob.getIterationInfo().getIdentifier().getValue();
					dbSeries = ob.getMaster().getSeries();
	
					// check if the versions are different
					IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
							"22", Version, dbVersion, objectKey,
							importer);
	
					// check if the iteration different
					IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
							"24", Iteration, dbIteration,
							objectKey, importer);
	
					// check if the levels are different
					IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
							"23", Level, dbLevel, objectKey,
							importer);
	
					// check if the series' are different
					IxbHndHelper.checkConflictAgainstExistingObject("wt.ixb.publicforhandlers.imp.IXBImpConflictRB",
							"70", Series, dbSeries, objectKey,
							importer);
	
					// The subclass hook runs only after all four standard comparisons have been
					// made.
					checkConflictForOneOffVersionAttribute(ob, objectKey, element, importer);
					
				} finally {
					// Resetting in finally clears the importer's shared current-object state even
					// if a check throws, so the next pair never reports under this object's ID.
					importer.generalConflictSet.setCurrentObjectID("");
					importer.setCurrentObjId(null);
				}
			}
		}
	}

	protected void checkConflictForOneOffVersionAttribute(VersionableChangeItem object, String objectKey, IxbElement element, Importer importer) throws WTException {
	}

    /**
     * Import the attribute.
     *
     * @param object ob
     * @param element e
     * @param importer mh
     */
    @Override
    public Object importAttribute(final Object object, final IxbElement element,
			final Importer importer) throws WTException {
		// With no versionInfo element the object comes back unchanged and keeps the identifiers it
		// already has.
		if (element.getElement("versionInfo") == null) {
			return object;
		}

		// first, retrieve the object
		final VersionableChangeItem ob = (VersionableChangeItem) object;

		try {
			String version = element.getValue("versionInfo/versionId");
			String level = element.getValue("versionInfo/versionLevel");
			String iteration = element.getValue("versionInfo/iterationId");
			String series = element.getValue("versionInfo/series");

			// Version, level and iteration must be non-blank, while series is optional; a value of
			// only spaces counts as missing.
			if (version == null || level == null || iteration == null
					|| version.trim().length() == 0
					|| level.trim().length() == 0
					|| iteration.trim().length() == 0) {

				System.out.println("ixb - missing xml tag attributes - "
						+ "version: " + version + "  " + "versionLevel: "
						+ level + " " + "iteration: " + iteration);

				// This exception is caught below, logged, and turned into a null return, so
				// callers get null rather than an exception.
				throw new LogHelper.IxbException(LogHelper.RESOURCE, "79", new Object[0]);
			}

			// Only a null series triggers the fallback, which takes the unique series name
			// configured for the object's class in the importing container.
			if (series == null) {
				// get the series for this object
				MultilevelSeries vid = VersionControlHelper.getSeries(ob
						.getClass(), IxbHndHelper.getContainerRefFromImporter(element, importer));
				series = vid.getUniqueSeriesName();
			}

			// update the series in the master
			ob.getMaster().setSeries(series);

			// set the version level and version
			final Integer theLevel = Integer.valueOf(level);

			// The level must parse as an integer; for example, version "B" with level "1" builds a
			// multilevel series holding B at level 1. A non-numeric level throws
			// NumberFormatException, which the catch turns into a null return.
			VersionControlHelper.setVersionIdentifier(ob, VersionIdentifier.newVersionIdentifier(MultilevelSeries
					.newMultilevelSeries(VersionIdentifier.class.getName(),
							version, theLevel)));
			// The iteration must also be an integer; for example, "3" becomes an integer series
			// with value 3.
			IterationIdentifier itrInfo = IterationIdentifier.newIterationIdentifier(IntegerSeries.newIntegerSeries(
					Integer.valueOf(iteration)));
			VersionControlHelper.setIterationIdentifier(ob, itrInfo);

			// The hook's return value is ignored; the method still returns ob.
			importOneOffVersionAttribute(ob,element,importer);
			
		} catch( Exception exc ) {
            LogHelper.devExc( exc, "Exception in ExpImpForChangeItemVersionAttr"
                + ", ob=<" + ob + ">" );
            return null;

		}
		return ob;
	}

	/**
	 * The default hook adds nothing and returns the object as given.
	 */
	protected Object importOneOffVersionAttribute(VersionableChangeItem object, IxbElement element, Importer importer) throws WTException, WTPropertyVetoException {
		return object;
	}

}
