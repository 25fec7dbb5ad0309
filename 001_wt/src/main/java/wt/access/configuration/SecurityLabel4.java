package wt.access.configuration;

/**
 * Enumerated type for security label 4; its values come from the SecurityLabel4RB bundle
 * through _SecurityLabel4.
 */
public class SecurityLabel4 extends _SecurityLabel4 {
    static final long serialVersionUID = 1L;
}
