package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * One card of the device diagnostic: a status (1 ok, 2 attention, 3 error), its label/result rows
 * and, when something is wrong, a tip on how to fix it.
 */
public class Diagnostic implements Serializable {

    private int status;
    private String message;
    private List<Info> info;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Info> getInfo() {
        return info;
    }

    public static class Info implements Serializable {
        private String label;
        private String result;

        public String getLabel() {
            return label;
        }

        public String getResult() {
            return result;
        }
    }
}
