package br.com.solvovia.ilocate.app.model.shift;

/**
 * The weekly schedule's shift: the same bean as the shift schedule's, read with isAvailable().
 */
@Deprecated
public class Shift extends br.com.solvovia.ilocate.app.model.shift2.Shift {

    // A null flag counts as not available
    public boolean isAvailable() {
        return Boolean.TRUE.equals(getAvailable());
    }
}
