package drasalin.feng.gao;

import android.app.Activity;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Semaphore;

import smi.feng.gao.SMIAPIs;
import smi.feng.gao.SMIModule;
import smi.feng.gao.SMINode;
import smi.feng.gao.SMITypes;

import snmp.feng.gao.SNMPNotifications;

/**
 * This class handles the SNMP notifications generated while doing the ops like
 * get, getnext etc. 
 *
 */
public class SNMPMessage implements SNMPNotifications 
{
	private final String delimiter = "<>";
	private Activity m_activity = null;
	private ArrayList<String> m_list = null;
	/**
	 * One permit guards m_trapHistory between the callback that records traps, update() and
	 * clearTraps().
	 */
	private Semaphore m_semaphore       = new Semaphore(1);
	private ArrayList<String> m_trapHistory;
	private boolean m_trapStarted = false;
	
	public SNMPMessage(Activity mainAct)
	{
		m_activity = mainAct;
		m_list     = new ArrayList<String>();
		m_trapHistory = new ArrayList<String>();
	}
	// END of constructor
	
	/**
	 * This function should be called from the main thread to update the UI.
	 */
	public void update(ArrayList<String> trapHistory, boolean trapStarted)
	{
		m_trapStarted = trapStarted;
		if (trapHistory != null && trapHistory.size() > 0)
		{
			lock();
			m_trapHistory.addAll(trapHistory);
			unlock();
		}
	}

	@Override
	public void notificationHandler(int type, String data)
	{
		switch (type)
		{
			case -1:
				// A get, get-bulk or walk result replaces the previous result with this single
				// string.
				m_list.clear();
				m_list.add(data);
				break;
			case 0:
				// In getnext scenario, clear the previous result before 
				// pushing in a new data entry.
				m_list.clear();
				break;
			case 1:
				// In get-next scenario continue pushing values.
				m_list.add(data);
				break;
			case 2:
				// Not used.
				break;
			case 3:
				m_trapStarted = true;
				((MainActivity)m_activity).showMessage(m_activity.getString(R.string.msg_trapd_started), false);
				break;
			case 4:
				m_trapStarted = false;
				((MainActivity)m_activity).showMessage(m_activity.getString(R.string.msg_trapd_stopped), false);
				break;
			case 5:
				// Data without the "<>" delimiter yields null, so that trap is neither shown nor
				// recorded.
				final String info = formatMessage(data);
				if (info != null)
				{
					((MainActivity)m_activity).showMessage(info, false);
					lock();
					m_trapHistory.add(timeStampTrap(info));
					unlock();
				}
				break;
			default:
				break;
		}
	}
	// END of notificationHandler()
	
	public ArrayList<String> getResult()
	{
		return m_list;
	}
	// END of getResult()
	
	public ArrayList<String> getTraps()
	{
		return m_trapHistory;
	}
	// END of getTraps()
	
	public void clearTraps()
	{
		lock();
		m_trapHistory.clear();
		unlock();
	}
	// END of clearTraps()
	
	public boolean TrapStarted()
	{
		return m_trapStarted;
	}
	// END of TrapStarted()
	
	/**
	 * Guards the trap history while a message arrived over the native thread
	 * is being recorded.
	 */
	public void lock()
	{
		try 
		{ 
			m_semaphore.acquire(); 
		}
		catch (Exception e) 
		{
			//do nothing
		}
	}
	// END of lock()
	
	/**
	 * Releases the guard taken by lock().
	 */
	public void unlock()
	{
		try
		{
			// Releases only when no permit is free, so the count never goes above one and extra
			// unlock() calls cannot let two holders in.
			if (m_semaphore.availablePermits() == 0)
			{
				m_semaphore.release();
			}
		}
		catch (Exception e)
		{
			//do nothing
		}
	}
	// END of unlock()
	
	/**
	 * This is called as the msg is received when a trap is processed.
	 * @param data which is the message received in the c code.
	 * @return the formatted message.
	 */
	private String formatMessage(String data)
	{
		if (data != null && data.contains(delimiter))
		{
			// The data is a string in the form of Agent<>NotificationTypeOID
			final String[] tokens = data.split(delimiter);
			SMINode trapNode = 
					SMIAPIs.sdk_smiGetNode(new SMIModule(0L), tokens[1]);
			StringBuilder msg = new StringBuilder();
			msg.append("Received Trap OID: ");
			msg.append(tokens[1]);
			// libsmi answers with the node of the longest known prefix, so the name is added only
			// when that node's OID is the trap's own.
			if (trapNode.getRef() != 0L && tokens[1].equals(
					SMIAPIs.sdk_smiRenderOID(trapNode.Oidlen(), trapNode.Oid(), SMITypes.SMI_RENDER_NUMERIC)))
			{
				msg.append("(");
				msg.append(trapNode.Name());
				msg.append(")");
			}
			msg.append(" sent from ");
			msg.append(tokens[0]);
			
			return msg.toString();
		}

		return null;
	}
	// END of formatMessage()
	
	/**
	 * Prefixes the trap message with the current time.
	 * @param msg is the already formatted trap message.
	 * @return trap message with timestamp.
	 */
	private String timeStampTrap(String msg)
	{
		final StringBuilder data = new StringBuilder();
		data.append("[");
		// hh is a 12-hour clock with no AM/PM marker.
		final CharSequence time = DateFormat.format("MM-dd-yyyy hh:mm:ss", new Date());
		data.append(time.toString());
		data.append("] ");
		data.append(msg);
		
		return data.toString();
	}

}
