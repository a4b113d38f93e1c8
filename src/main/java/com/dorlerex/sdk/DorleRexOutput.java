package com.dorlerex.sdk;

/**
 * Audio output route of the engine.
 */
public enum DorleRexOutput {
    SPEAKER,
    HEADPHONE,
    BLUETOOTH
}
