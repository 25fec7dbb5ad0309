package wt.configuration;

/**
 * Links a configured master to one of its configuration-specific versions.
 */
public class CMCV extends _CMCV {

    static final long serialVersionUID = 1L;
}
