/*
 * A ConsoleData subtype with no members of its own, so it keeps the same HTML log behavior.
 */
package br.com.solvovia.ilocate.app.console;

public class MqttConsoleData extends ConsoleData{}
