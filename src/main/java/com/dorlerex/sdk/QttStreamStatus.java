package com.dorlerex.sdk;

/**
 * Life cycle of a DorleRexStream: inited -> started -> inited, and free once released.
 */
public enum QttStreamStatus {
    free,
    inited,
    started
}
