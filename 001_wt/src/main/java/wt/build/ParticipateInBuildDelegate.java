package wt.build;

public interface ParticipateInBuildDelegate {
}
