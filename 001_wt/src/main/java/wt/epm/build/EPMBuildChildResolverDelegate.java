package wt.epm.build;

public interface EPMBuildChildResolverDelegate {
}
