/*
 * Filled through setters for code, action id and message id, with results appended by addResults;
 * it has no getters.
 */
package br.com.solvovia.ilocate.app.model.communication;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app publishes when the worker answers a message.
 */
public class ActionCallback {

    private Integer code;
    private Long actionId;
    private Long msgId;
    private List<ActionParam> results = new ArrayList<>();

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    /**
     * A null list is ignored; otherwise every param is appended, so repeated calls accumulate in
     * call order.
     */
    public void addResults(List<ActionParam> params) {
        if (params != null) {
            results.addAll(params);
        }
    }
}
