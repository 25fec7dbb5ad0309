// Stand-in for the platform's data recorded for a path occurrence in a context: an iteration of a PathOccurrenceDataMaster.
package wt.occurrence;

import wt.vc.Iterated;

public interface PathOccurrenceData extends Iterated {

    PathOccurrenceContext getContext();

    PathOccurrence getOcc();

    wt.org.WTPrincipalReference getCreator();

    wt.org.WTPrincipalReference getModifier();
}
