/*
 * Turns pairs of strings, or a Properties set, into "key: value" lines that are handed out as log
 * messages. Arguments alternate between key and value. A key left without a value gets an empty
 * one. Calls to add keep the existing lines first and append the new pairs after them.
 */
package br.com.solvovia.ilocate.app.util.log;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class SimplePairedStringWriter implements Writable {

    private String[] args;

    public SimplePairedStringWriter(String... values) {
        List<String> list = new ArrayList<>();

        // Example: ("a","1","b") gives "a: 1" and "b: ", because the last key has no partner.
        for (int i = 0; i < values.length; i += 2) {
            list.add(values[i] + ": " + ((i + 1) <= (values.length - 1) ? values[i + 1] : ""));
        }

        this.args = list.toArray(new String[list.size()]);
    }

    /**
     * Starts with no lines; add appends them.
     */
    public SimplePairedStringWriter() {
        this.args = new String[0];
    }

    public SimplePairedStringWriter(Properties properties) {
        Enumeration<?> e = properties.propertyNames();
        List<String> list = new ArrayList<>();

        while (e.hasMoreElements()) {
            // propertyNames also walks any defaults behind the Properties, in hashtable order
            // rather than insertion order.
            String key = (String) e.nextElement();
            list.add(key + ": " + (properties.getProperty(key) != null ? properties.getProperty(key) : ""));
        }

        this.args = list.toArray(new String[list.size()]);
    }

    public void add(String... values) {
        List<String> list = new ArrayList<>();

        if (this.args != null) {
            for (int i = 0; i < args.length; i++) {
                list.add(args[i]);
            }
        }

        for (int i = 0; i < values.length; i += 2) {
            list.add(values[i] + ": " + ((i + 1) <= (values.length -1) ? values[i + 1] : ""));
        }

        // A new array replaces the old one, so an array already returned by getMessages keeps its
        // earlier lines.
        this.args = list.toArray(new String[list.size()]);
    }

    @Override
    public String[] getMessages() {
        // This is the internal array itself, not a copy.
        return this.args;
    }
}
