package com.jalnetor.qingcheshulu.beans;

import com.jalnetor.qingcheshulu.utils.tagview.Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One car condition entry: the condition tags (tagSlect is the chosen index, -1 none), text and
 * photo paths. type 1 is before the trip, 2 after.
 */
public class CarComment implements Serializable {
    private int type;
    private int tagSlect = -1;
    private String comment;
    private List<String> listUrl = new ArrayList<>();
    private List<Tag> mListTag = new ArrayList<>();

    public CarComment() {
        mListTag.add(new Tag("车况良好"));
        mListTag.add(new Tag("轻微刮蹭"));
        mListTag.add(new Tag("严重损坏"));
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTagSlect() {
        return tagSlect;
    }

    public void setTagSlect(int tagSlect) {
        this.tagSlect = tagSlect;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<String> getListUrl() {
        return listUrl;
    }

    public List<Tag> getmListTag() {
        return mListTag;
    }
}
