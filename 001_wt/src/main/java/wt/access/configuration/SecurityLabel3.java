package wt.access.configuration;

/**
 * Enumerated type for security label 3; its values come from the SecurityLabel3RB bundle
 * through _SecurityLabel3.
 */
public class SecurityLabel3 extends _SecurityLabel3 {
    static final long serialVersionUID = 1L;
}
