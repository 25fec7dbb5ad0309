// Stand-in for the platform's definition rule of an alternate representation: what a rule does to the structure paths it scopes.
package wt.alternaterep;

public interface AlternateRepDefinitionRule {
}
