/*
 * Holds a content string, a value string and two float coordinates, all set once in the
 * constructor and then only read through getters, since no setters exist.
 */
package com.branolin.wtzj.model;

public class BallModel {

    private String content;
    private String value;
    private float fx;
    private float fy;

    public BallModel(String content,String value,float fx, float fy){
        this.content=content;
        this.value=value;
        this.fx=fx;
        this.fy=fy;
    }

    public String getContent() {
        return content;
    }

    public String getValue() {
        return value;
    }

    public float getFx() {
        return fx;
    }

    public float getFy() {
        return fy;
    }
}
