/*
 * Navigator configuration that scopes results to an EPM workspace's checkpoint. configureRules
 * puts a rule wrapping a WorkspaceConfigSpec with no user spec at the head of the list, followed
 * by copies of the caller's rules; for workable classes those copies are filtered to skip WORKING
 * and PRIVATE_WORKING rows. The strict flag is passed to that spec and is kept by duplicate.
 */
package wt.epm.navigator.configuration;

import java.util.ArrayList;
import java.util.List;

import wt.epm.navigator.Configuration;
import wt.epm.navigator.Filter;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.Persistable;
import wt.util.WTException;
import wt.vc.config.ConfigSpec;
import wt.vc.wip.WorkInProgressState;

public class WorkspaceConfiguration extends Configuration {

  private EPMWorkspace workspace;
  private boolean strict = false;
  private static final String WIP_STATE = "checkoutInfo.state";

  public WorkspaceConfiguration(EPMWorkspace workspace, Rule... rules) {
    super(rules);
    this.workspace = workspace;
    strict = false;
  }

  public WorkspaceConfiguration(EPMWorkspace workspace, ConfigSpec... configSpecs) {
    super(configSpecs);
    this.workspace = workspace;
    strict = false;
  }

  /**
   * Copy constructor used by duplicate; it shares the same workspace object and keeps strict.
   */
  protected WorkspaceConfiguration(WorkspaceConfiguration configuration) {
    super(configuration);
    this.workspace = configuration.workspace;
    this.strict = configuration.strict;
  }

  @Override
  public WorkspaceConfiguration duplicate() {
    return new WorkspaceConfiguration(this);
  }

  /**
   * Sets whether workspace contents should be presented in their original 
   * revision form, even if there are revisions in the work-in-progress form.
   * <p>
   * By default, works-in-progress take precedence over workspace content.
   * @param strict if <code>true</code>, workspace content takes precedence
   * @return this configuration
   */
  public WorkspaceConfiguration setStrict(boolean strict) {
    this.strict = strict;
    return this;
  }

  public boolean isStrict() {
    return strict;
  }


  @Override
  protected List<Rule> configureRules(List<Rule> rules, NavigatorQuery query) 
      throws WTException  {
    // Capacity covers the caller's rules plus the checkpoint rule added first.
    List<Rule> configuredRules = new ArrayList<Rule>(rules.size() + 1);
    configuredRules.add(new ConfigSpecRuleAdapter(new WorkspaceConfigSpec(workspace, null, strict)));

    Filter wipExclusionFilter = new Filter(new Filter(getIteratedClass(), WIP_STATE, Filter.Condition.NOT_EQUAL, WorkInProgressState.WORKING), 
        Filter.Condition.AND, 
        new Filter(getIteratedClass(), WIP_STATE, Filter.Condition.NOT_EQUAL, WorkInProgressState.PRIVATE_WORKING));
    // Whether the query's source for the iterated class is workable decides if work-in-progress
    // rows must be filtered.
    boolean workable = query.getFromClass(getIteratedClass()).isWorkable();

    for (Rule rule : rules) {
      // filterBy is applied to a duplicate, not to the caller's rule.
      Rule newRule = rule.duplicate();
      if ( workable ) {
        newRule.filterBy(wipExclusionFilter);
      }
      configuredRules.add(newRule);
    }

    return super.configureRules(configuredRules, query);
  }

  @Override
  protected String optionsToString() {
    StringBuilder builder = new StringBuilder();
    // Prints the workspace and the strict flag, then the superclass options after a comma when
    // there are any.
    builder.append(EPMLogHelper.toString((Persistable) workspace))
    .append(", strict=").append(strict);
    String toString = super.optionsToString();
    if ( !toString.isEmpty() ) {
      builder.append(", ").append(toString);
    }
    return builder.toString();
  }

}
