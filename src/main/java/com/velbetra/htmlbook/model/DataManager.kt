/*
 * Loads the book from assets into a list of section chapters, each holding its pages, and finds
 * sections by id. A contents.json lists the sections; each section names a JSON of pages, and each
 * page names an HTML file whose text is read in full. It also reads a promo list from a fixed
 * asset path.
 */
package com.velbetra.htmlbook.model

import com.velbetra.htmlbook.JavaTools
import com.velbetra.htmlbook.MainActivity
import org.json.JSONArray

class DataManager() {

    var book : MutableList<Chapter>

    init {
        book = ArrayList()
    }

    fun loadData(controller: MainActivity) {
        // read json with books locale code
        val languageController = controller.languageController
        val currentLanguage = languageController.getLanguage()
        var fileName = "${currentLanguage.resourceName}/contents.json"
        // read json with books default locale code
        if (!JavaTools.isAssetExists(controller, fileName)) {
            fileName = "${languageController.defaultResourceName}/contents.json"
        }
        // Missing assets or malformed JSON here throw out of loadData; nothing is caught.
        var contents = controller.assets.open(fileName).bufferedReader().use{it.readText()}
        var jsonArray: JSONArray = JSONArray(contents)
        var sectionIndex = 0
        var pageIndex = 0
        var chapterNumber = 0

        var sectionsNumber = jsonArray.length()
        for(i in 0 until sectionsNumber) {
            val section = jsonArray.getJSONObject(i)
            val sectionTitle = section.getString("title")
            val contentPath = section.getString("chapters")
            // read json with current sections locale code
            contents = controller.assets.open(contentPath).bufferedReader().use{it.readText()}
            val pagesJsonArray = JSONArray(contents)
            var pages = ArrayList<Chapter>()

            chapterNumber = i
            pageIndex = 0
            var pageNumbers = pagesJsonArray.length()
            while (pageIndex < pageNumbers) {
                val pageJSONObject = pagesJsonArray.getJSONObject(pageIndex)
                var pageTitle: String = pageJSONObject.getString("title")
                var contentPath: String = pageJSONObject.getString("content")
                // read html of current pages locale code
                val content = controller.assets.open(contentPath).bufferedReader().use{it.readText()}
                // Ids share one sequence: a section at index 0 with 3 pages gets id 0, its pages
                // get 1 to 3, and the next section gets id 4.
                var pageId = (sectionIndex + pageIndex) + 1
                var chapter = Chapter(pageId, sectionIndex, pageTitle, content, null, chapterNumber, pageIndex)
                pages.add(chapter)
                pageIndex++
            }

            var sectionChapter = Chapter(sectionIndex, -1, sectionTitle, null, pages, chapterNumber, -1)
            // loadData only appends, so each further call adds the sections again.
            sectionIndex += pages.size + 1
            book.add(sectionChapter)
        }
    }

    fun getChapter(chapterId: Int?): Chapter? {
        // Only section entries are searched; page chapters nested in them are not matched. A null
        // id returns null.
        for(item in book) {
            if(chapterId != null)
                if(item.id == chapterId) return item
        }
        return null
    }

    fun loadRepairManualPromoList() :List<RepairManualPromo> {
        val result = ArrayList<RepairManualPromo>()
        val controller :MainActivity = MainActivity.getInstance()

        // On any error, the stack trace is printed and items parsed before it are still returned.
        try {
            val promo = controller.assets.open("ru/repairManualPromo.json")
                .bufferedReader().use{it.readText()}
            val promoList: JSONArray = JSONArray(promo)
            val promoListLength = promoList.length()

            for(i in 0 until promoListLength) {
                val promoItem = promoList.getJSONObject(i)
                val newPromo = RepairManualPromo(promoItem)
                result.add(newPromo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

}
