/*
 * Stand-in for the FLIR ONE SDK's support library "c++_custom" (loaded by
 * com.zentetor.flironesdk.EmbeddedDevice before mbwrapper). It declares no natives.
 */
