package wt.conflict;

/**
 * The category of a message (values in MesgCategoryRB).
 */
public class MesgCategory extends _MesgCategory
{

    static final long serialVersionUID = 1;
}
