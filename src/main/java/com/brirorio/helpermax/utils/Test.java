/*
 * Empty class whose only method, hello, does nothing.
 */
package com.brirorio.helpermax.utils;

public class Test {
    public void hello() {
    }

}
