package wt.access.configuration;

/**
 * Enumerated type for security label 2; its values come from the SecurityLabel2RB bundle
 * through _SecurityLabel2.
 */
public class SecurityLabel2 extends _SecurityLabel2 {
    static final long serialVersionUID = 1L;
}
