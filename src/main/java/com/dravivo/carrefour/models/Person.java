/*
 * Holds a name, a designation and two picture strings for display; the constructor sets dummyPic,
 * name and designation and leaves imagePath null.
 */
package com.dravivo.carrefour.models;

public class Person {

    private String dummyPic;
    private String imagePath;
    private String name;
    private String designation;

    public Person(String dummyPic, String name, String designation) {
        this.dummyPic = dummyPic;
        this.name = name;
        this.designation = designation;
    }

    public String getDummyPic() {
        return dummyPic;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getName() {
        return name;
    }

    public String getDesignation() {
        return designation;
    }

}
