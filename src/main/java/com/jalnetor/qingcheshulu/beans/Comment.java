/*
 * Serializable container pairing an id with two lists of CarComment, firstComment and latsComment.
 * The constructor starts both lists empty, so the getters return null only after a setter is
 * passed null.
 */
package com.jalnetor.qingcheshulu.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comment implements Serializable {
    private int id;
    private List<CarComment> firstComment;
    private List<CarComment> latsComment;

    /**
     * Both lists start as empty ArrayLists, so callers can add to them right after construction.
     */
    public Comment() {
        firstComment = new ArrayList<>();
        latsComment = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<CarComment> getFirstComment() {
        return firstComment;
    }

    /**
     * Stores the given list reference, so later changes to that list show through the getter.
     */
    public void setFirstComment(List<CarComment> firstComment) {
        this.firstComment = firstComment;
    }

    public List<CarComment> getLatsComment() {
        return latsComment;
    }

    public void setLatsComment(List<CarComment> latsComment) {
        this.latsComment = latsComment;
    }

    /**
     * The list contents come from CarComment's own toString.
     */
    @Override
    public String toString() {
        return "Comment{" +
                "id=" + id +
                ", firstComment=" + firstComment +
                ", latsComment=" + latsComment +
                '}';
    }
}
