/*
 * Shows a list of tags as one horizontal row of TextViews, rebuilt in full on every setTags or
 * addTag; selected tags get white text on green. A tap reports the tag and its index but changes
 * nothing, so the listener has to update the selection and call setTags again to redraw.
 */
package com.jalnetor.qingcheshulu.utils.tagview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tags, each a TextView; a selected tag shows highlighted. Taps go to the listener.
 */
public class TagView extends LinearLayout {
    private List<Tag> tags = new ArrayList<>();
    private OnTagClickListener listener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<Tag> list) {
        // The list is copied but the Tag objects are shared, so selection flags changed elsewhere
        // show on the next redraw.
        tags = new ArrayList<>(list);
        drawTags();
    }

    public void addTag(Tag tag) {
        tags.add(tag);
        drawTags();
    }

    private void drawTags() {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final Tag tag = tags.get(i);
            // The index is fixed when the row is built and matches the list only until the next
            // rebuild replaces the views.
            final int position = i;
            TextView tv = new TextView(getContext());
            tv.setText(tag.text);
            tv.setPadding(16, 8, 16, 8);
            tv.setTextColor(tag.selected ? Color.WHITE : Color.DKGRAY);
            tv.setBackgroundColor(tag.selected ? 0xff3cb371 : Color.LTGRAY);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagClick(tag, position, tag.text);
                    }
                }
            });
            addView(tv);
        }
    }
}
