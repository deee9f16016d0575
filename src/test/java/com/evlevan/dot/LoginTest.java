/*
 * Logs in with the patient and doctor credentials inherited from JobTest and checks that each one
 * lands on its own home screen type.
 */
package com.evlevan.dot;

import static org.junit.Assert.assertTrue;

import com.evlevan.dot.Doctor.DrMenu;
import com.evlevan.dot.Patient.PatientMenu;

import org.junit.Test;

public class LoginTest extends JobTest {

    @Test
    public void patientLandsOnPatientHome() {
        assertTrue(loginAs(PATIENT[0], PATIENT[1]) instanceof PatientMenu);
    }

    @Test
    public void doctorLandsOnDoctorHome() {
        assertTrue(loginAs(DOCTOR[0], DOCTOR[1]) instanceof DrMenu);
    }
}
