package wt.change2;

/**
 *<br>Interface Name:   _FlexibleChangeIncident
 */
public interface _FlexibleChangeIncident extends FlexibleChangeItem
{
}
