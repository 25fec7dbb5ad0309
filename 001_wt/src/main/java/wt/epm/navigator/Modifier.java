package wt.epm.navigator;

/**
 * Marks what modifies a relationship's query: its configuration.
 */
public interface Modifier
{
}
