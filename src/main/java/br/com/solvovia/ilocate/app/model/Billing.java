/*
 * Declares a package-private type with no members.
 */
package br.com.solvovia.ilocate.app.model;

class Billing {
}
