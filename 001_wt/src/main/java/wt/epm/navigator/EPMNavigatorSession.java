package wt.epm.navigator;

/**
 * State shared by the relationships of one navigator run.
 */
public class EPMNavigatorSession
{
}
