package wt.epm.build;

public interface EPMAdditionalLinksDelegate {
}
