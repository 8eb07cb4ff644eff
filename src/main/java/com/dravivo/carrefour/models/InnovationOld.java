/*
 * Plain value holder for an innovation entry: id, title, content, image, author name and picture,
 * and like and comment counts. Every field is set once by the eight-argument constructor and then
 * only read through getters; there are no setters and no Gson annotations.
 */
package com.dravivo.carrefour.models;

public class InnovationOld {

    private int id;
    private String title;
    private String content;
    private String image;
    private String userName;
    private String userImage;
    private int likes;
    private int comments;

    /**
     * Arguments are taken in field order; likes and comments are plain ints with no range check.
     */
    public InnovationOld(int id,
            String title,
            String content,
            String image,
            String userName,
            String userImage,
            int likes,
            int comments) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.image = image;
        this.userName = userName;
        this.userImage = userImage;
        this.likes = likes;
        this.comments = comments;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public int getLikes() {
        return likes;
    }

    public int getComments() {
        return comments;
    }
}
