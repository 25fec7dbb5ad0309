package wt.access.configuration;

/**
 * Enumerated type for security label 5; its values come from the SecurityLabel5RB bundle
 * through _SecurityLabel5.
 */
public class SecurityLabel5 extends _SecurityLabel5 {
    static final long serialVersionUID = 1L;
}
