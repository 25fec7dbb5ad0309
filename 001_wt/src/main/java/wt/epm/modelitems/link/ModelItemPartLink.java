package wt.epm.modelitems.link;

/**
 * Link of a CAD model item (role A) to the part master it stands for (role B), with its
 * as-stored name and link type (see _ModelItemPartLink).
 */
public class ModelItemPartLink extends _ModelItemPartLink {
   static final long serialVersionUID = 1;
}
