package wt.change2;

/**
 * Foreign key link from an older change action (role A) to the change action derived from it (role B).
 */
public class DerivedFrom extends _DerivedFrom {
	static final long serialVersionUID = 1;
}
