package wt.epm.build;

public interface EPMBuildLinksDelegate {
}
