/*
 * Holds one chat message for PatChattingAdapter, which reads message and username directly as
 * public fields and createdDate through its getter. createdDate may hold the string "null" for a
 * missing date.
 */
package com.evlevan.dot.PatientModels;

public class ChatModel {

    public String message, username;
    private String data;
    private String createdDate;
    private String imageFile;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }
}
