package com.evlevan.dot.pharmacy;

import com.evlevan.dot.labmodule.LabVoiceCall;

/**
 * The pharmacy's voice call to a patient: the lab's call screen, started by Prescriptions with the
 * tele-medicine call's id, going back to Prescriptions when it ends.
 */
public class PharmacyVoiceCall extends LabVoiceCall {

    @Override
    protected Class<?> returnScreen() {
        return Prescriptions.class;
    }
}
