/*
 * An immutable event that pairs a type tag with a message string, sent through the event bus.
 */
package com.branolin.wtzj.model;

public class EventBusResult {

    private String type;
    private String msg;

    public EventBusResult(String type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
