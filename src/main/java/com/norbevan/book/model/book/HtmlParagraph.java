/*
 * A paragraph whose JSON content names an HTML file in the book folder; the file's text then
 * replaces that name as its content.
 */
package com.norbevan.book.model.book;

import com.norbevan.book.storage.local.AssetsStorage;

import org.json.JSONObject;

public class HtmlParagraph extends Paragraph {

    public HtmlParagraph(int id, String title, int parentId, String content, String description, BookSectionTypeEnum sectionType, int chapterId) {
        super(id, title, parentId, content, description, sectionType, chapterId);
    }

    public HtmlParagraph(JSONObject jsonObject, BookSectionTypeEnum sectionType, int chapterId, String bookFolder) {
        super(jsonObject, sectionType, chapterId);
        // This runs after super has set content to the file name, so folder "b1" and content
        // "p1.html" read "b1/p1.html". If the read fails, content keeps the file name.
        loadHtmlContent(bookFolder + "/" + content);
    }

    private void loadHtmlContent(String pathToFile){
        try {
            content = new AssetsStorage().getStringFromFile(pathToFile);
        } catch (Exception exp) {

        }
    }

}
