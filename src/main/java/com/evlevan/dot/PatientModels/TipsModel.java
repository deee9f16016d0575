/*
 * Holds one tip's heading, description and image path as public Strings with plain accessor pairs.
 * The fields start null and nothing validates them.
 */
package com.evlevan.dot.PatientModels;

public class TipsModel {
    public String imagePath;
    public String tipHeading,tipDescription ;

    public String getTipHeading() {
        return tipHeading;
    }

    public void setTipHeading(String tipHeading) {
        this.tipHeading = tipHeading;
    }

    public String getTipDescription() {
        return tipDescription;
    }

    public void setTipDescription(String tipDescription) {
        this.tipDescription = tipDescription;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
