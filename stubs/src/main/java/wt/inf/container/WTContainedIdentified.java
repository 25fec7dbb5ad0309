// Stand-in for the platform's interface of contained objects whose identity is unique within their container.
package wt.inf.container;

public interface WTContainedIdentified extends WTContained {
}
