package snmp.feng.gao;

/**
 * This class contains JAVA wrappers for the native SNMP methods.
 *
 */
public class SnmpAPIs 
{
	/**
	 * Stores the notification/data callback interface SNMPNotifications.
	 */
	static SNMPNotifications onReceivedData;
	
	/**
	 * Call this to begin using the handler before calling any other SNMP APIs.
	 * @param obj to register as the one who receives the data.
	 */
	public static void SNMPSetDataHandler(SNMPNotifications obj)
	{
		// Only one handler is kept: a later call replaces the earlier one, which then gets no
		// further notifications, and passing null clears it.
		onReceivedData = obj;
	}
	
	/**
	 * Performs an SNMP Get request and returns the value for the gived OID, 
	 * if the request succeeded.
	 * 
	 * @param snmpVersion: 0 for version 1 and 1 for version 2c of SNMP.
	 * @param agentIP is the IP address of the agent.
	 * @param community string to access the agent.
	 * @param objectID whose value is required from the agent.
	 */
	public static native void snmpGet(final int snmpVersion, 
			final String agentIP, final String community, final String objectID);
	
	/**
	 * Performs an SNMP GetNext request and returns the value for the next 
	 * OID, if the request succeeded.
	 * 
	 * @param snmpVersion: 0 for version 1 and 1 for version 2c of SNMP.
	 * @param agentIP is the IP address of the agent.
	 * @param community string to access the agent.
	 * @param objectID whose next value is required from the agent.
	 */
	public static native void snmpGetNext(final int snmpVersion, 
		final String agentIP, final String community, final String objectID);
	
	/**
	 * Performs an SNMP GetBulk request.
	 * 
	 * @param snmpVersion: 0 for version 1 and 1 for version 2c of SNMP.
	 * @param agentIP is the IP address of the agent.
	 * @param community string to access the agent.
	 * @param objectID whose value is required from the agent.
	 */
	public static native void snmpGetBulk(final int snmpVersion, 
			final String agentIP, final String community, final String objectID);
	
	/**
	 * Performs an SNMP GetNext table operation and returns the result.
	 * 
	 * @param snmpVersion: 0 for version 1 and 1 for version 2c of SNMP.
	 * @param agentIP is the IP address of the agent.
	 * @param community string to access the agent.
	 * @param objectID is the base id of the table requested.
	 */
	public static native void snmpGetTable(final int snmpVersion, 
			final String agentIP, final String community, final String objectID);
	
	/**
	 * Performs an SNMP GetNext walk operation and returns the result value.
	 * 
	 * @param snmpVersion: 0 for version 1 and 1 for version 2c of SNMP.
	 * @param agentIP is the IP address of the agent.
	 * @param community string to access the agent.
	 * @param objectID from where the walk needs to begin.
	 */
	public static native void snmpWalk(final int snmpVersion, 
			final String agentIP, final String community, final String objectID);
	
	/**
	 * Performs an SNMP set of the given value to the OID on the agent.
	 * 
	 * @param snmpVersion: 0 for version 1 and 1 for version 2c of SNMP.
	 * @param agentIP is the IP address of the agent.
	 * @param community string to access the agent.
	 * @param value to be set to the OID of the agent.
	 * @param objectID whose value needs to be set at the agent.
	 * @param datatype of the value to be set.
	 */
	public static native int snmpSet(final int snmpVersion, 
			final String agentIP, final String community, final String value, 
			final String objectID, final String datatype);
	
	/**
	 * Launches a Trap daemon that starts listening for traps at the given port.
	 * 
	 * @param snmpVersion: 0 for version 1 and 1 for version 2c of SNMP.
	 * @param agentIP is the IP address of the agent.
	 * @param community string to access the agent.
	 * @param portNumberAsString is the port to listen on.
	 */
	public static native int snmpTrap(final int snmpVersion, 
			final String agentIP, final String community, final String portNumberAsString);
	
	/**
	 * Initialize netsnmp context.
	 */
	public static native void snmpInitGlobal(final int timeoutMs, final int retries);
}
