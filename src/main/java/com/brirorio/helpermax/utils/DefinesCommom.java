/*
 * Shared constant giving the image directory path, with leading and trailing slashes.
 */
package com.brirorio.helpermax.utils;

public class DefinesCommom {

	final static public String IMG_HOME_DIR = "/brirorio/img/";

}
