package br.com.solvovia.ilocate.app.model.mqtt;

import java.io.Serializable;

/**
 * A button of a pushed dialog: type 1 positive, 2 negative, 3 neutral; code and param go to the
 * action it fires.
 */
public class PushDialogButton implements Serializable {

    private String text;
    private Integer type;
    private Integer code;
    private String param;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
