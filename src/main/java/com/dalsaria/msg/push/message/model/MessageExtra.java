/*
 * Plain name and value pair. The fields are public, so the accessors are optional and add no
 * checks.
 */
package com.dalsaria.msg.push.message.model;

public class MessageExtra {

    public String name;
    public String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
