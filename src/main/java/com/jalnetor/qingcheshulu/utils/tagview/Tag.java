/*
 * One label with a selection flag that TagView reads to pick its colours.
 */
package com.jalnetor.qingcheshulu.utils.tagview;

import java.io.Serializable;

public class Tag implements Serializable {
    public String text;
    public boolean selected;

    public Tag(String text) {
        this.text = text;
    }
}
