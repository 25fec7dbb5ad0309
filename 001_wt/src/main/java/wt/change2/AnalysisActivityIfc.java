package wt.change2;

/**
 * An analysis activity that details a change analysis.
 */
public interface AnalysisActivityIfc extends ChangeItemIfc {
}
