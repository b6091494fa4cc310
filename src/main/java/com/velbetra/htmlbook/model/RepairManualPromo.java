/*
 * Holds the title, image string and package name of one promoted item. It is built either from
 * direct values or from a JSON object with the keys "title", "image" and "package".
 */
package com.velbetra.htmlbook.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairManualPromo {

    private String title;
    private String image;
    private String packageName;

    public RepairManualPromo(String title, String image, String packageName) {
        this.title = title;
        this.image = image;
        this.packageName = packageName;
    }

    public RepairManualPromo(JSONObject item) {
        // Keys are read in order, and a missing key stops reading there. If "image" is absent,
        // image and packageName stay null, and the exception is printed, not thrown.
        try {
            this.title = item.getString("title");
            this.image = item.getString("image");
            this.packageName = item.getString("package");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() { return title; }

    public String getImage() {
        return image;
    }

    public String getPackageName() {
        return packageName;
    }
}
