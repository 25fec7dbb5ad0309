package wt.epm.navigator.relationship;

/**
 * Whether member links that only carry annotations are navigated.
 */
public enum NavigateAnnotationMode
{
	DEFAULT, INCLUDE, EXCLUDE
}
