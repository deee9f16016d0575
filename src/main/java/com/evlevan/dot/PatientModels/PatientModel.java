/*
 * Stores a set of String display values about a week (identifiers, labels, day text, trimester,
 * birth stone, colour, zodiac name, description and notable people), plus an appointment reason,
 * its integer id and a slot time. The accessors only assign and return fields, with no checks or
 * conversion.
 */
package com.evlevan.dot.PatientModels;

public class PatientModel {

     /**
      * All of these values are Strings, including week, days and trimester, so any arithmetic or
      * ordering on them needs parsing first. They are public and can be set without going through
      * the setters.
      */
     public String imagePath,weekId,weekAndDays,days,birthStone,birthColour,zodiacName,
             week,description,famousPersonalities,trimester,
            reasonforAppointment;
     /**
      * Only slotTime has package access rather than public, so outside this package it is
      * reachable only through getSlotTime and setSlotTime.
      */
     String slotTime;
     /**
      * This is a primitive int, so a missing reason id reads as 0. Nothing checks that it matches
      * the reasonforAppointment text.
      */
     public int reasonforAppointmentID;

    public String getSlotTime() {
        return slotTime;
    }

    public void setSlotTime(String slotTime) {
        this.slotTime = slotTime;
    }

    public int getReasonforAppointmentID() {
        return reasonforAppointmentID;
    }

    public void setReasonforAppointmentID(int reasonforAppointmentID) {
        this.reasonforAppointmentID = reasonforAppointmentID;
    }

    public String getReasonforAppointment() {
        return reasonforAppointment;
    }

    public void setReasonforAppointment(String reasonforAppointment) {
        this.reasonforAppointment = reasonforAppointment;
    }

    public String getFamousPersonalities() {
        return famousPersonalities;
    }

    public void setFamousPersonalities(String famousPersonalities) {
        this.famousPersonalities = famousPersonalities;
    }

    public String getZodiacName() {
        return zodiacName;
    }

    public void setZodiacName(String zodiacName) {
        this.zodiacName = zodiacName;
    }

    public String getBirthStone() {
        return birthStone;
    }

    public void setBirthStone(String birthStone) {
        this.birthStone = birthStone;
    }

    public String getBirthColour() {
        return birthColour;
    }

    public void setBirthColour(String birthColour) {
        this.birthColour = birthColour;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getWeekAndDays() {
        return weekAndDays;
    }

    public void setWeekAndDays(String weekAndDays) {
        this.weekAndDays = weekAndDays;
    }

    public String getWeekId() {
        return weekId;
    }

    public void setWeekId(String weekId) {
        this.weekId = weekId;
    }
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTrimester() {
        return trimester;
    }

    public void setTrimester(String trimester) {
        this.trimester = trimester;
    }



}
