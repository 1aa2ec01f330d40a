package snmp.feng.gao;

/**
 * This class holds the few standard types associated with SNMP transactions. 
 *
 */
public class SnmpTypes 
{
	/**
	 * getValue() is the int that SnmpAPIs methods take as snmpVersion.
	 */
	public enum snmpVersion
	{
		Version_1(0),
		Version_2c(1),
		Version_3(2);
		
		private final int m_value;
		
		snmpVersion(int val) { m_value = val; }
		
		public int getValue() { return m_value; }
	}
}
