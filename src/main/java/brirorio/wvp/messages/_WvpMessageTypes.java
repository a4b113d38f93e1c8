/*
 * Integer type codes for the messages, grouped by range: 0 to 7 for general messages such as
 * heartbeat and error, 201 to 210 for data payloads, 401 to 403 for control, and 1001 onward for
 * request and response pairs. Each message class in this package passes one of these codes to its
 * superclass constructor.
 */
package brirorio.wvp.messages;

public class _WvpMessageTypes {
	public final static int NONE = 0;
	public final static int HEARTBEAT = 1;
	public final static int RESULT = 2;
	public final static int ERROR = 3;
	public final static int STATEREPORT = 4;
	public final static int StreamStart = 5;
	public final static int StreamEnd = 6;
	public final static int Bye = 7;
	
	public final static int MEDIA = 201;
	public final static int GPS = 202;
	public final static int ATTITUDE = 203;
	public final static int FILE = 204;
	public final static int TEXT = 205;
	public final static int SAMPLEDEMO = 206;
	public final static int KEYVALUE = 207;
	/**
	 * MediaBlock skips ahead to 210, leaving 208 and 209 unassigned.
	 */
	public final static int MediaBlock = 210;
	
	public final static int CONTROLMOVE =401;
	public final static int CONTROLZOOM =402;
	public final static int CONTROLACTION =403;
	
	/**
	 * In every pair the request has an odd code and its response the next even one, for example
	 * USERLOGINREQUEST 1015 and USERLOGINRESPONSE 1016.
	 */
	public final static int NODEREGISTERREQUEST = 1001;
	public final static int NODEREGISTERRESPONSE = 1002;
	
	public final static int NODECONNECTREQUEST = 1003;
	public final static int NODECONNECTRESPONSE = 1004;
	
	public final static int NODEDISCONNECTREQUEST = 1005;
	public final static int NODEDISCONNECTRESPONSE = 1006;
	
	
	public final static int USERREGISTERREQUEST = 1007;
	public final static int USERREGISTERRESPONSE = 1008;
	
	public final static int TOUCHREQUEST = 1009;
	public final static int TOUCHRESPONSE = 1010;
	
	public final static int GETRESOURCESREQUEST = 1011;
	public final static int GETRESOURCESRESPONSE = 1012;
	
	public final static int LINKREQUEST = 1013;
	public final static int LINKRESPONSE = 1014;
	
	public final static int USERLOGINREQUEST = 1015;
	public final static int USERLOGINRESPONSE = 1016;
	
	public final static int DISLINKREQUEST = 1017;
	public final static int DISLINKRESPONSE = 1018;
	
	public final static int STYLECHANGEDEVENTREQUEST = 1019;
	public final static int STYLECHANGEDEVENTRESPONSE = 1020;
	
	public final static int REPEATREQUEST = 1021;
	public final static int REPEATRESPONSE = 1022;
	
	public final static int USERLOGOUTREQUEST=1023;
	public final static int USERLOGOUTRESPONSE=1024;
	
	public final static int USERGROUPREGISTERREQUEST=1025;
	public final static int USERGROUPREGISTERRESPONSE=1026;
	
	public final static int SETRESOURCESREQUEST = 1027;
	public final static int SETRESOURCESRESPONSE = 1028;
	
	/**
	 * Codes 1029 to 1034 are not assigned before this pair.
	 */
	public final static int LicActRequest = 1035;
	public final static int LicActResponse = 1036;
	
	public final static int P2PRequest = 1037;
	public final static int P2PResponse = 1038;
	
	/**
	 * ALL is 0xFFFF (65535), higher than every other code.
	 */
	public final static int ALL = 0xFFFF;
}
