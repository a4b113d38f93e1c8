/*
 * XML connect request with type code 1003 whose node ID and node type default to "Mobile" and
 * whose version string is completed in the constructor.
 */
package brirorio.wvp.messages;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "WvpNodeConnectRequest")
public class WvpNodeConnectRequest extends WvpXmlMessage {

	/**
	 * Static and public, so changing it affects the version of every request constructed
	 * afterwards.
	 */
	public static String curVersion = "1.1";

	@Fields(name = "NodeID", type = "String", value = "Mobile")
	public String nodeID = "Mobile";
	@Fields(name = "NodeType", type = "String", value = "Mobile")
	public String nodeType = "Mobile";
	@Fields(name = "UserID", type = "String")
	public String userID;
	@Fields(name = "Password", type = "String")
	public String password;
	@Fields(name = "GroupID", type = "String")
	public String groupID;
	@Fields(name = "NodeVersion", type = "String", value = "Android|1.1")
	public String nodeVersion = "Android|";

	public WvpNodeConnectRequest() {
		super(1003);
		// The field initializers have already set "Android|" when this runs, so the default result
		// is "Android|1.1".
		nodeVersion += curVersion;
	}
}
