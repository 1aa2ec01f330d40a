package drasalin.feng.gao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.ArrayList;

import snmp.feng.gao.SnmpAPIs;

/**
 * The code to handle the protocol part of the SNMP operations. It will take 
 * the logical handling of various modes like get, get-bulk, walk and pass 
 * the required info to the lower level.
 *
 */
public class SNMPProtocol extends AsyncTask<AsyncParams, Integer, ArrayList<String>> 
{
	private Activity m_context = null;
	private AlertDialog m_dialog = null;

	@Override
	protected ArrayList<String> doInBackground(AsyncParams... Params) 
	{
		// Only the first element of the params array is read.
		final AsyncParams params = Params[0];
		m_context = params.get_context();
		m_dialog = params.get_dialog();
		
		final int how = params.get_how();
		
		// how 0, 1 or 2 picks get, get-bulk or walk. Any other value sends nothing but still
		// returns the current result.
		switch(how)
		{
			// get
			case 0:
				SnmpAPIs.snmpGet(params.get_version(),
						params.get_agentIP(), params.get_password(), params.get_oid());
				break;
			// get-bulk
			case 1:
				SnmpAPIs.snmpGetBulk(params.get_version(),
						params.get_agentIP(), params.get_password(), params.get_oid());
				break;
			// walk
			case 2:
				SnmpAPIs.snmpWalk(params.get_version(),
						params.get_agentIP(), params.get_password(), params.get_oid());
				break;
			default:
				break;
		}
		
		// Results come back through the registered handler, so what is returned is whatever
		// MainActivity holds once the native call returns.
		return ((MainActivity)m_context).getResult();
	}

    // Runs on the UI thread once the request has finished.
    @Override
    protected void onPostExecute(final ArrayList<String> result) 
    {
    	// A null dialog is allowed, and then nothing is hidden.
    	if (m_dialog != null)
    	{
    		m_dialog.hide();
    	}
    	// A null or empty result shows unknown_error instead of a dialog.
    	if (result == null || result.isEmpty())
    	{
    		((MainActivity)m_context).showMessage(
    				m_context.getString(R.string.unknown_error), true);
    	}
    	else
    	{
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setTitle(m_context.getString(R.string.request_reply_title));
			String msg = "";
			for (int i = 0; i < result.size(); i++)
			{
				msg = msg.concat(result.get(i));
				// Entries are joined with a blank line between them and none after the last:
				// ["a","b"] gives "a\n\nb".
				if (i < result.size() - 1) { msg = msg.concat("\n\n"); }
			}
			builder.setMessage(msg);
			builder.setPositiveButton(m_context.getString(R.string.ok), 
					new DialogInterface.OnClickListener() 
				{	
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Do nothing
					}
				});
			builder.show();
		}
    }
}
