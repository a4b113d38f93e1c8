/*
 * String names of resource kinds; WvpSetResourceRequest.resourceType is a String field that can
 * hold them.
 */
package brirorio.wvp.messages;

public class _ResourceTypes {
	public final static String NONE = "None";
	public final static String ALL = "All";
	public final static String STATE = "State";
	public final static String SERVICE = "Service";
	public final static String CHANNEL = "Channel";
	public final static String CONTACTS = "Contacts";
	public final static String RESOURCELIST = "ResourceList";
	public final static String FILE = "File";
}
