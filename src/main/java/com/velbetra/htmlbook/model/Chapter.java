/*
 * Holds one node of a chapter tree: its id, its parent's id, title, content text, child chapters,
 * two position indexes, and a flag that starts false. The static strings are the field keys for
 * id, title, content and the child list. Only content, the child list and the flag can change
 * after construction.
 */
package com.velbetra.htmlbook.model;

import java.util.List;

public class Chapter {
    static final String ID_KEY = "id";
    static final String TITLE_KEY = "title";
    static final String CONTENT_KEY = "content";
    static final String SUB_CHAPTERS = "chapters";

    private int id;
    private int parentId;
    private int index;
    private int subIndex;
    private String title;
    private String content;
    private List<Chapter> subChapters;

    /**
     * Set to false by the constructor, and changed only through setFromSearch.
     */
    private boolean fromSearch;

    /**
     * The mainIndex argument is stored as index.
     */
    public Chapter(int id, int parentId, String title, String content, List<Chapter> subChapters, int mainIndex, int subIndex) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.content = content;
        this.subChapters = subChapters;
        this.index = mainIndex;
        this.subIndex = subIndex;
        this.fromSearch = false;
    }

    public String getTitle() { return title; }

    public int getId() { return id; }

    public int getParentId() { return parentId; }

    public List<Chapter> getSubChapters() { return subChapters; }

    public void setSubChapters(List<Chapter> subChapters) { this.subChapters = subChapters; }

    /**
     * A node needs more than one child to count as having children, so a list of size 1 returns
     * false, as does a null list.
     */
    public boolean isHasChild() { return subChapters != null && subChapters.size() > 1; }

    /**
     * A parentId of -1 or lower marks a top-level chapter, while 0 counts as a real parent.
     */
    public boolean isHasParent() { return parentId > -1; }

    public int getIndex() {
        return index;
    }

    public String getContent() { return content; }

    public int getSubIndex() { return subIndex; }

    public void setContent(String content) { this.content = content; }

    public void setFromSearch(boolean fromSearch) {
        this.fromSearch = fromSearch;
    }

    public boolean isFromSearch() {
        return fromSearch;
    }
}
