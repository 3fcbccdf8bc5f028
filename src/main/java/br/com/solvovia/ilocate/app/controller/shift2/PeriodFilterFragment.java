package br.com.solvovia.ilocate.app.controller.shift2;

/**
 * Empty class; it declares no fields or methods.
 */
public class PeriodFilterFragment {

}
