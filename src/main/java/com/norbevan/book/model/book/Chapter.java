/*
 * A chapter built from a JSON object, with its id, title and optional parent id, plus the
 * paragraph list passed in.
 */
package com.norbevan.book.model.book;

import com.norbevan.book.model.EntityTypeEnum;

import java.util.List;

import org.json.JSONObject;

public class Chapter extends BookEntity {

    private List<Paragraph> paragraphList;

    public Chapter(JSONObject chapterJson, BookSectionTypeEnum sectionType, List<Paragraph> paragraphList) {
        super(0, 0, "", sectionType);
        type = EntityTypeEnum.CHAPTER;
        // Parse errors are swallowed. If "id" or "title" is missing, the zero id or empty title
        // from super stays, and paragraphList is still set.
        try {
            id = chapterJson.getInt("id");
            title = chapterJson.getString("title");
            parentId = 0;
            if (chapterJson.has("parentId")) {
                parentId = chapterJson.getInt("parentId");
            }
        } catch (Exception e) {
        }
        this.paragraphList = paragraphList;
    }

    public List<Paragraph> getParagraphList() {
        return paragraphList;
    }
}
