package wt.access.configuration;

/**
 * Enumerated type for security label 10; its values come from the SecurityLabel10RB bundle
 * through _SecurityLabel10.
 */
public class SecurityLabel10 extends _SecurityLabel10 {
    static final long serialVersionUID = 1L;
}
