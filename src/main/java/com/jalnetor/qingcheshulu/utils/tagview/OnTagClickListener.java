package com.jalnetor.qingcheshulu.utils.tagview;

public interface OnTagClickListener {
    /** position is the tag's index among the tags shown; text is its text. */
    void onTagClick(Tag tag, int position, String text);
}
