// Stand-in for the platform's interoperation state of an object shared between a project and its PDM origin.
package wt.sandbox;

public enum IOPState {
    IOP_NONE, IOP_TERMINAL, IOP_ABANDONED
}
