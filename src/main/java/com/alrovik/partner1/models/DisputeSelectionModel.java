package com.alrovik.partner1.models;

/**
 * A choice in the dispute screen's lists: title and sub title are shown, key is the value sent.
 */
public class DisputeSelectionModel {
    public String title;
    public String subtTitle;
    public String key;
    private boolean selected;

    public DisputeSelectionModel(String title, String subtTitle, String key) {
        this(title, subtTitle, key, false);
    }

    public DisputeSelectionModel(String title, String subtTitle, String key, boolean selected) {
        this.title = title;
        this.subtTitle = subtTitle;
        this.key = key;
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
