package wt.epm;

import wt.epm.structure.EPMReferenceType;
import wt.inf.container.WTContainer;
import wt.type.TypeDefinitionReference;
import wt.util.WTException;

/**
 * GUI independent description of ghost link.
 */
public abstract class EPMGhostResolverBase {

    public static enum UserResolution {

        /**
         * Makes processOthers attend the whole group of this tuple's ghost.
         */
        DO_NOT_RESOLVE,

        /**
         * Lets processAutoResolve look the ghost up by CAD name in the database.
         */
        AUTO_RESOLVE,

        IGNORE
    };

    /**
     * Callback interface.
     */
    public static interface EPMGhostResolverDelegate {
        /**
         * Get user resolution for ghost tuple. UI specific code should be here
         * @param tuple ghost tuple for that resolution should be provided
         * @return resolution key
         * @throws WTException
         */
        UserResolution getGhostResolution(EPMGhostResolverBase.GhostTuple tuple) throws WTException;

        /**
         * Get number for interactive ghost resolution;
         * @param tuple incapsulates information for ghost number
         * @return text for ghost number
         */
        String getGhostNumber(EPMGhostResolverBase.GhostTuple tuple) throws WTException ;
    }

    /**
     * Tuple that contains description of ghost link.
     */
    public abstract class GhostTuple {
        // User resolution
        private UserResolution resolution = null;
        // Internal dependency
        private int internal = -1;


        /**
         * The delegate is asked once and its answer cached. Without a delegate the answer is
         * DO_NOT_RESOLVE, which forces the group into attend. A null answer leaves the delegate to
         * be asked again.
         */
        public UserResolution getUserResolution() throws WTException {
            if (resolution == null) {
                resolution = delegate == null ? UserResolution.DO_NOT_RESOLVE :
                             delegate.getGhostResolution(this);
            }
            return resolution;
        }


        /**
         * Unique identifier of link.
         */
        public abstract String getUniqueId() throws WTException;

        /**
         * Return true if link has EPMReferenceLink type
         */
        public abstract boolean isReference() throws WTException;

        /**
         * Return true if link can't be ignored.
         * @return true if link is required (can't be ignored).
         * @throws WTException
         */
        public abstract boolean isRequired() throws WTException;

        /**
         * @return EPM reference type of this tuple.
         */
        protected abstract EPMReferenceType getReferenceType() throws WTException;

        /**
         * Return true if ghost link has reference type EPMReferenceType.INTERNAL = "INTERNAL".
         * @return true if ghost link has reference type EPMReferenceType.INTERNAL = "INTERNAL".
         * @throws WTException
         */
        public boolean isInternal() throws WTException {
            // Tri-state cache: -1 unknown, 0 false, 1 true. It is set only after the lookup
            // completes, so if getReferenceType throws, a later call retries it.
            if (internal < 0) {
                EPMReferenceType rt = getReferenceType();
                internal = (rt != null && rt.equals(EPMReferenceType.toEPMReferenceType("INTERNAL"))) ? 1 : 0;
            }
            return internal > 0;
        }

        /**
         * CADName of dependent parent
         */
        public abstract String getParentCadName() throws WTException;

        /**
         * True if dependent parent is missing dependents
         */
        public abstract boolean isParentMissingDependents() throws WTException;

        /**
         * Parent authoring version.
         */
        public abstract EPMAuthoringAppVersion getAuthoringAppVersion() throws WTException;

        /**
         * Parent type
         */
        public abstract TypeDefinitionReference getTypeDefinitionReference() throws WTException;

        /**
         * Container of dependent parent
         */
        public abstract WTContainer getParentContainer() throws WTException;

        /**
         * CADName of ghost document
         */
        public abstract String getGhostCadName() throws WTException;

        /**
         * Whether ghost document exist in database
         */
        public abstract boolean isGhostExist() throws WTException;

        /**
         * @return mask for dependence definition
         *
         */
        protected String getDependencyMask() {
            // Each part falls back to "??" on its own failure, so logging never throws. E.g.
            // "RQ,rf,in" means required, not a reference, not internal.
            String r;
            try {
                r = (isRequired() ? "RQ" : "rq");
            } catch (WTException ex) {
                r = "??";
            }
            String ref;
            try {
                ref = (isReference() ? "RF" : "rf");
            } catch (WTException ex) {
                ref = "??";
            }
            String intr;
            try {
                intr = (isInternal() ? "IN" : "in");
            } catch (WTException ex) {
                intr = "??";
            }
            return r + "," + ref + "," + intr;
        }

        /**
         * E.g. tuple=("a.prt",md --> "id",RQ,rf,in --> "b.prt",ex), res=AUTO_RESOLVE. Since
         * getUserResolution is called, logging a tuple can be the first thing that asks the
         * delegate.
         */
        @Override
        public String toString() {
            String parent;
            try {
                parent = "\"" + getParentCadName() + "\"," + (isParentMissingDependents() ? "MD" : "md");
            } catch (WTException ex) {
                parent = "???";
            }
            String dependency;
            try {
                dependency = "\"" + getUniqueId() + "\"," + getDependencyMask();
            } catch (WTException ex) {
                dependency = "???";
            }
            String ghost;
            try {
                ghost = "\"" + getGhostCadName() + "\"," + (isGhostExist() ? "EX": "ex");
            } catch (WTException ex) {
                ghost = "???";
            }
            String res;
            try {
                res = "" + getUserResolution();
            } catch (WTException ex) {
                res = "???";
            }
            return "tuple=(" + parent + " --> " + dependency + " --> " + ghost + "), res=" + res;
        }
    }

    /**
     * Read directly by inner GhostTuple instances, so each tuple belongs to one resolver.
     */
    private EPMGhostResolverDelegate delegate;

    /**
     * @param inGhostResolverDelegate delegate providing user resolutions
     */
    public EPMGhostResolverBase(EPMGhostResolverDelegate inGhostResolverDelegate) {
        delegate = inGhostResolverDelegate;
    }

    /**
     * @return ghost resolver delegate
     */
    public EPMGhostResolverDelegate getDelegate() {
        return delegate;
    }
}
