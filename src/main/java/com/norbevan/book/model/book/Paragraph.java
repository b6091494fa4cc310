/*
 * A text unit of a chapter, holding content, an optional title and description, a parent link and
 * a comment count. It is built from fields or from JSON and written back with toJson, and the
 * description doubles as the expert comment.
 */
package com.norbevan.book.model.book;

import com.norbevan.book.model.EntityTypeEnum;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Paragraph extends BookEntity {

    protected String content;
    protected String description;
    protected int commentsCount;
    /**
     * Always taken from the constructor argument, never from the JSON.
     */
    private int chapterId;

    public Paragraph(int id, String title, int parentId, String content, String description, BookSectionTypeEnum sectionType, int chapterId) {
        super(parentId, id, title, sectionType);
        type = EntityTypeEnum.PARAGRAPH;
        this.content = content;
        this.description = description;
        this.chapterId = chapterId;
    }

    public Paragraph(JSONObject jsonObject, BookSectionTypeEnum sectionType, int chapterId) {
        super(0, -1, "", sectionType);
        type = EntityTypeEnum.PARAGRAPH;
        this.chapterId = chapterId;
        try {
            // A paragraph with no "id" key gets a random int, which may be negative and changes on
            // each load.
            id = new Random().nextInt();
            if (jsonObject.has("id")) {
                id = jsonObject.getInt("id");
            }
            parentId = 0;
            if (jsonObject.has("parentId")) {
                parentId = jsonObject.getInt("parentId");
            }
            // "content" is required. If it is absent, the JSONException skips the title and
            // description reads, leaving title "" and description null.
            content = jsonObject.getString("content");
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title");
            }
            if (jsonObject.has("description")) {
                description = jsonObject.getString("description");
            }
        } catch (JSONException e) {
        }
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public String getNotNullDescription() {
        return description == null ? "" : description;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public String getExpertComment() {
        return description;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    /**
     * Tests the same text that getExpertComment returns; a null or empty description counts as
     * none.
     */
    public boolean isHasExpertComment() {
        return description != null && description.length() > 0;
    }

    public int getChapterId() {
        return chapterId;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            // parentId is written only when positive and title only when non-empty, which matches
            // the has() checks in the JSON constructor so a round trip keeps them.
            if (isHasParent()) {
                jsonObject.put("parentId", parentId);
            }
            if (title != null && title.length() > 0) {
                jsonObject.put("title", title);
            }
            // org.json removes a key when put is given null, so a null description or content
            // leaves that key out. Parsing such JSON back then fails at "content".
            jsonObject.put("description", description);
            jsonObject.put("content", content);
        } catch (Exception exp) {

        }
        return jsonObject;
    }

    public String getTitleWithoutBracket(){
        // Removes every closing bracket, not only a trailing one, and a null title throws.
        return title.replace(")", "");
    }
}
