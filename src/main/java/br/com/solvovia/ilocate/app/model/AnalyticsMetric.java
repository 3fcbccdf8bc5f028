/*
 * Declares a public type that has no fields or methods.
 */
package br.com.solvovia.ilocate.app.model;

public class AnalyticsMetric {
}
