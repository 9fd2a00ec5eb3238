/*
 * Selectable country entry; the four-argument constructor leaves isSelected false and stores two
 * int image values.
 */
package com.alrovik.partner.models;

public class Country {
    public String name;
    public String smallName;
    public int image;
    public int selectedImage;
    public boolean isSelected;

    public Country() {
    }

    public Country(String name,  String smallName, int image, int selectedImage) {
        this.name = name;
        this.smallName = smallName;
        this.image = image;
        this.selectedImage = selectedImage;
    }
}
