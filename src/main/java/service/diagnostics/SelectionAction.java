package service.diagnostics;

/**
 * Each constant carries its camel-case name as an annotation value; keep both in step when
 * renaming.
 */
public enum SelectionAction {
    @I1.b_2("acceptSelected")
    ACCEPT_SELECTED,

    @I1.b_2("rejectSelected")
    REJECT_SELECTED
}
