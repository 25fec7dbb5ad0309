package wt.epm.navigator;

/**
 * Options for a navigation.
 */
public enum NavigationOption
{
    /**
     * Return the result as paths from the seeds.
     */
    PATHS,
    
    /**
     * Include partial ESR members.
     */
    PARTIAL_ESR_MEMBERS,
    
    /**
     * Exclude adjoining members of an ESR.
     */
    EXCLUDE_ADJOINING_MEMBERS,
    /**
     * Include instrumented assembly dependents.
     */
    INSTRUMENTED_ASSEMBLY_DEPENDENTS
}
