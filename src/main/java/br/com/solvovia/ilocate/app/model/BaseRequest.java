package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;

/**
 * The backend's answer envelope: code "001" is success; message is shown to the worker.
 */
public class BaseRequest implements Serializable {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
