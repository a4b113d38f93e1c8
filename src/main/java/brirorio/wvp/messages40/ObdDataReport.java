/*
 * OBD data report whose keys and values fields are two '|'-joined lists built from a private map.
 * Each addKeyValues call stores one pair and then rebuilds both strings from the whole map, so the
 * nth key always lines up with the nth value.
 */
package brirorio.wvp.messages40;

import java.util.HashMap;

import brirorio.helpermax.util.tools.annotation.Description;
import brirorio.helpermax.util.tools.annotation.Fields;

@Description(method = "OBD")
public class ObdDataReport extends WvpXmlMessage {

	public ObdDataReport() {
		super(218);

	}
	
	@Fields(name="KS",type="String")
	public String keys;
	
	@Fields(name="PT",type="int")
	public int protocolType;
	
	@Fields(name="T",type="String")
	public String tag;
	
	@Fields(name="TS",type="long")
	public long timestamp;
	
	@Fields(name="VS",type="String")
	public String values;
	
	@Fields(name="V",type="float")
	public float version=2.0f;
	
	private HashMap<String, String> dataMap=new HashMap<String, String>();
	
	
	/**
	 * A repeated key replaces its old value, so each key appears once. For a map holding a=1 and
	 * b=2, the rebuild gives keys "a|b" and values "1|2", in HashMap iteration order, which is not
	 * fixed. The rebuild reads only the map, so adding a pair to an instance decoded by Create
	 * discards the decoded keys and values strings.
	 */
	public void addKeyValues(String key,String value){
		synchronized (this.dataMap) {
			this.dataMap.put(key, value);
		}
		this.mapToString();
	}
	
	// Rebuilds keys and values as '|'-separated lists from the map
	private void mapToString(){
		this.keys="";
		this.values="";
		synchronized (this.dataMap) {
			for (String key:this.dataMap.keySet()) {
				if(this.keys==null||"".equals(this.keys)){
					this.keys=key;
					this.values=this.dataMap.get(key);
				}else{
					this.keys+="|"+key;
					this.values+="|"+this.dataMap.get(key);
				}
			}
		}
	}
	
	
	public static ObdDataReport Create(byte[] bodyBuffer) {
		ObdDataReport result=(ObdDataReport)ObdDataReport.fromBytes(ObdDataReport.class, bodyBuffer);
		return result;
	}

}
