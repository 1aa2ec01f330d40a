package drasalin.feng.gao;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * This class pushes the parameters required by the AsyncTask into a class.
 * Always pass these entire parameters as "single element of the Params array" while
 * using the AsyncTask for a network operation.
 *
 */
public class AsyncParams 
{
	/**
	 * SNMPProtocol casts this to MainActivity, so it must be one.
	 */
	private final Activity m_context;
	private final AlertDialog m_dialog;
	private final String m_agent, m_password;
	private final String m_oid;
	private final int m_version;
	/**
	 * Selects the request in SNMPProtocol: 0 get, 1 get-bulk, 2 walk. Any other value sends
	 * nothing.
	 */
	private final int m_how;
	
	AsyncParams(int how, String agent, String password, String oid, int ver, Activity context, AlertDialog dialog)
	{
		m_how       = how;
		m_agent     = agent;
		// Passed to the SNMP calls as the community string.
		m_password  = password;
		m_oid       = oid;
		m_version   = ver;
		m_context   = context;
		m_dialog    = dialog;
	}
	
	public Activity get_context()
	{
		return m_context;
	}
	
	public AlertDialog get_dialog()
	{
		return m_dialog;
	}
	
	public String get_agentIP()
	{
		return m_agent;
	}
	
	public String get_password()
	{
		return m_password;
	}
	
	public String get_oid()
	{
		return m_oid;
	}
	
	public int get_version()
	{
		return m_version;
	}
	
	public int get_how()
	{
		return m_how;
	}
}
