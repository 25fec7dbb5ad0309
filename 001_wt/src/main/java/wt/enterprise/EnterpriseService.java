package wt.enterprise;

/**
 * The enterprise service, handed out as EnterpriseHelper.service.
 */
public interface EnterpriseService {
}
