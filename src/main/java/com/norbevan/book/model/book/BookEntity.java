/*
 * Base for book nodes. It adds a parent id, a title and a section type to the id held by Entity,
 * and Chapter and Paragraph build on it.
 */
package com.norbevan.book.model.book;

import com.norbevan.book.model.Entity;

public class BookEntity extends Entity {

    protected int parentId;
    protected String title;
    protected BookSectionTypeEnum sectionType;

    public BookEntity(int parentId, int id, String title, BookSectionTypeEnum sectionType){
        super(id);
        this.parentId = parentId;
        this.title = title;
        this.sectionType = sectionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getParentId() {
        return parentId;
    }

    /**
     * A parent id of zero or below means top level, and Paragraph.toJson then leaves parentId out.
     */
    public boolean isHasParent() {
        return parentId > 0;
    }

    public BookSectionTypeEnum getSectionType() {
        return sectionType;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
}
