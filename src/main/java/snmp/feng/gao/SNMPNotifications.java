package snmp.feng.gao;

/**
 * Based on a callback approach, this interface will be implemented by any 
 * activity that needs to receive notifications from the snmp native
 * methods.
 *
 */
public interface SNMPNotifications 
{
	/**
	 * SNMP notifications and data will be handled by this method only after
	 * SnmpAPIs.SNMPSetDataHandler() has been called.
	 * @param type is the type of notification. Can be one of the following:
	 *  				-1 : Get, Get-Bulk, Walk. Will be followed by a result 
	 *  					 string in the callback.
	 *  				0  : Get-Next has started, no data yet.
	 *  				1  : Get-Next on-going. Will have result in callback.
	 *  				2  : Get-Next has ended.
	 *  				3  : Trap Daemon has started.
	 *  				4  : Trap Daemon has stopped.
	 *  				5  : Trap Daemon has received a trap. Will have data,
	 *  					 in the form "Agent<>NotificationTypeOID".
	 * @param data contains the result of the performed SNMP action on agent.
	 */
	public void notificationHandler(final int type, final String data);
}
