package wt.epm.navigator.configuration;

import java.util.ArrayList;
import java.util.List;

import wt.epm.facade.EPMCommonFacade;
import wt.epm.navigator.ClassAlias;
import wt.epm.navigator.Filter;
import wt.epm.navigator.Filters;
import wt.epm.navigator.configuration.resultfilter.PreferWorkingCopies;
import wt.epm.navigator.filter.InBaseline;
import wt.epm.navigator.filter.IsOriginalCopy;
import wt.epm.navigator.query.NavigatorQuery;
import wt.epm.util.log.EPMLogHelper;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.vc.wip.WorkInProgressState;

/**
 * Filters structures within an {@link wt.epm.workspaces.EPMWorkspace}. All global
 * filters and {@link ResultFilter}s from {@link FilterConfigRule} are applied.<br/>
 * Structures can contain both originals and working copies (that were checked out
 * inside workspace); working copies are preferred.<br/>
 * The <code>ignorePrivateWorking</code> parameter (default: false) decides how private workings,
 * i.e. working copies that were checked out but not added into the workspace, are handled.<br/>
 * Elements that are not in workspace are filtered in a secondary step using a rule depending
 * on the workspace container: a {@link ProjectConfigRule} for project containers, otherwise a
 * {@link PDMConfigRule}. For projects the <code>mustBeShared</code> parameter is delegated
 * to the {@link ProjectConfigRule}.
 *
 * @see ResultFilter
 * @see wt.epm.navigator.Filter
 */
public class WorkspaceConfigRule extends FilterConfigRule {
    
    private EPMWorkspace                workspace;
    private WTContainerRef              container;
    private boolean                     ignorePrivateWorking = false;
    
    private FilterConfigRule            outsideWorkspaceRule;
    
    private static final String         WIP_STATE = "checkoutInfo.state";
    
    public WorkspaceConfigRule(EPMWorkspace workspace, Filter... filters) {
        super(filters);
        this.workspace   = workspace;
        // Null if the container reference cannot be resolved, because getContainer catches the
        // exception.
        this.container   = getContainer(workspace);
        // Chosen once at construction; later changes to the workspace container do not switch the
        // rule.
        this.outsideWorkspaceRule
                         = EPMCommonFacade.getFacade().isProject(container)
	    ?  new ProjectConfigRule(container)
            :  new PDMConfigRule();
    }

    @Override
    public WorkspaceConfigRule duplicate() {
	return new WorkspaceConfigRule(this);
    }

    /**
     * <p>clone constructor.
     *
     */
    protected WorkspaceConfigRule(WorkspaceConfigRule r) {
	super(r);
	this.workspace = r.workspace;
	this.container = r.container;
	this.ignorePrivateWorking = r.ignorePrivateWorking;
	// Duplicated so that setMustBeShared on the copy does not change the original.
	this.outsideWorkspaceRule = r.outsideWorkspaceRule.duplicate();
    }

    /**
     * Specifies if workings that are checked out but not added into workspace should be
     * ignored.
     *
     * @param flag private workings flag
     */
    public void setIgnorePrivateWorking(boolean flag) {
        this.ignorePrivateWorking = flag;
    }
    
    public boolean ignorePrivateWorking() {
        return ignorePrivateWorking;
    }
    
    /**
     * Do only apply if container is of type project: Specifies if all shared elements or all elements regardless
     * of their shared state should be contained inside result set.<br/>
     * Delegates to {@link ProjectConfigRule#setMustBeShared(boolean)}.
     *
     * @param flag must be shared flag
     */
    public void setMustBeShared(boolean flag) {
        // Does nothing for containers that are not projects.
        if (EPMCommonFacade.getFacade().isProject(container)) {
            ((ProjectConfigRule) outsideWorkspaceRule).setMustBeShared(flag);
        }
    }
    
    /**
     * Containers that are not projects always report true.
     */
    public boolean mustBeShared() {
        return EPMCommonFacade.getFacade().isProject(container)
            ? ((ProjectConfigRule) outsideWorkspaceRule).mustBeShared()
            :   true
            ;
    }

    @Override
    public Filter prepareFilter(NavigatorQuery query) throws WTException {
        ClassAlias          alias = query.getIteratedClass();

        // working copies inside the workspace baseline
        Filter inWorkspace
                = new Filter(
        	  Filters.workingCopiesOnly(alias, !ignorePrivateWorking),
        	  Filter.Condition.AND,
		  new Filter(
		      new InBaseline(alias, workspace)
		      )
		  );

	// everything else, restricted by the rule for data outside the workspace
        Filter notInWorkspace
                = new Filter(
                      notOriginalCopy(alias),
                      Filter.Condition.AND,
                      outsideWorkspaceRule.prepareFilter(query));


        // A row passes if it is a working copy in the workspace baseline, or if it is not an
        // excluded original and the outside rule accepts it. Both sets come from one DB query.
        return new Filter(
	    inWorkspace,
	    Filter.Condition.OR,
	    notInWorkspace);
    }

    @Override
    public List<ResultFilter> prepareResultFilters(NavigatorQuery query)
                                                        throws WTException {
        List<ResultFilter> rf = new ArrayList<ResultFilter>();
        // PreferWorkingCopies runs first, so the outside rule's result filters only see the rows
        // it keeps.
        rf.add(new PreferWorkingCopies());
        rf.addAll(outsideWorkspaceRule.prepareResultFilters(query));
        return rf;
    }
    
    // -- private methods ---------------------------------------------
    
    /*
     * Negation of: original copy of the workspace (only checked-out ones if private workings are ignored)
     */
    private Filter notOriginalCopy(ClassAlias alias) {
        // Without ignorePrivateWorking every original of the workspace is excluded. With it, only
        // checked-out originals are excluded, so originals that are not checked out fall through
        // to the outside rule.
        Filter  filter = new Filter(new IsOriginalCopy(alias, workspace));
        if (ignorePrivateWorking) {
            filter = new Filter(
                      new Filter(alias, WIP_STATE, Filter.Condition.EQUAL,
                              WorkInProgressState.CHECKED_OUT),
                      Filter.Condition.AND,
                      filter);
        }
        
        return Filter.negate(filter);
    }
    
    // -- Diagnostics methods -----------------------------------------
    
    @Override
    protected String optionsToString() {
        StringBuilder   buffer = new StringBuilder();
	buffer
	    .append(
		EPMLogHelper.toString((Persistable) workspace)).append(", ")
	    .append("container=").append(EPMLogHelper.toString(container)).append(", ")
	    .append("ignorePrivateWorking=").append(ignorePrivateWorking);
	
        if (EPMCommonFacade.getFacade().isProject(container)) {
	    buffer
		.append(", ")
		.append("mustBeShared=")
		.append(
		    (outsideWorkspaceRule instanceof ProjectConfigRule)
			    ? (Object) Boolean.valueOf(((ProjectConfigRule) outsideWorkspaceRule).mustBeShared()) : "??");
        }
        final String    childOptions = super.optionsToString();
        // The parent options are added only when present, so the text never ends in a bare
        // separator.
        if (!childOptions.isEmpty()) buffer.append(", ").append(childOptions);
        return buffer.toString();
    }
    
    private static WTContainerRef getContainer(EPMWorkspace w) {
        try {
            return WTContainerRef.newWTContainerRef(
                                        (ObjectIdentifier) w.getContainerReference().getKey());
        }
        catch (WTException e) {
            // A failure is not passed on; the rule is built with a null container.
            return null;
        }
    }
    
}
