package wt.epm.build;

public interface EPMBuildIBADelegate {
}
