package wt.access.configuration;

/**
 * Enumerated type for security label 1; its values come from the SecurityLabel1RB bundle
 * through _SecurityLabel1.
 */
public class SecurityLabel1 extends _SecurityLabel1 {
    static final long serialVersionUID = 1L;
}
