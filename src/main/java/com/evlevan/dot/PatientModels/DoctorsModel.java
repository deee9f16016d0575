/*
 * Declares an empty model class with no fields or methods.
 */
package com.evlevan.dot.PatientModels;

public class DoctorsModel {

}
