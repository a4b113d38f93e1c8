/*
 * Stand-in for the FLIR ONE SDK's support library "backtrace_custom" (loaded by
 * com.zentetor.flironesdk.EmbeddedDevice before mbwrapper). It declares no natives.
 */
