package com.miremex.sdk3.types;

/**
 * Indicates type category of types model items
 */
public enum Category {
    Number("Number"),
    Array("Array"),
    Structure("Struct");

    private String text;
    Category(String text){
        this.text = text;
    }

    /**
     * Structure prints as "Struct", unlike its constant name; Number and Array match.
     */
    public String toString(){
        return text;
    }
}
