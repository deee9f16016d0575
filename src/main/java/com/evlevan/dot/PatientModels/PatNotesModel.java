/*
 * Plain holder for one note: its id and date kept as strings, a header, the body text and an image
 * path. Each setter stores its argument as given and each getter returns it, and fields that were
 * not set stay null.
 */
package com.evlevan.dot.PatientModels;

public class PatNotesModel {

    /**
     * The id is a string, so comparing two notes by id needs equals rather than ==.
     */
    private String noteId;
    private String notesDate;
    private String header;
    private String details;
    private String imagePath;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getNotesDate() {
        return notesDate;
    }

    public void setNotesDate(String notesDate) {
        this.notesDate = notesDate;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
