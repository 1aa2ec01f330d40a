/*
 * Lets the user browse a MIB tree built by the native SMI library, send SNMP get, bulk and walk
 * requests for a chosen node to a target host, and run a trap receiver whose history can be
 * viewed. Modules are loaded by LoadSMIModules or LoadMIBFile, and PopulateSubTree or
 * UpdateTreeView turn native node references into Long ids in the TreeBuilder and manager that
 * feed the TreeViewList through SMINodeAdapter. Context menu choices go through SendSNMPRequest to
 * SNMPProtocol tasks on a two-thread executor, while replies and traps arrive through the
 * SNMPMessage object registered as the native data handler. Target address, password, trap port,
 * timeout and retries are kept in private files by userSettings, trapSettings, commSettings and
 * hostNames. Loaded module paths, trap history and listener state are put in the saved Bundle and
 * rebuilt in onCreate.
 */
package drasalin.feng.gao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

import smi.feng.gao.SMIElement;
import smi.feng.gao.SMIImport;
import smi.feng.gao.SMIModule;
import smi.feng.gao.SMINode;
import smi.feng.gao.SMIType;
import smi.feng.gao.SMITypes.SmiDecl;
import smi.feng.gao.SMITypes.SmiNodekind;

import snmp.feng.gao.SnmpTypes.snmpVersion;

import static smi.feng.gao.SMIAPIs.*;
import static smi.feng.gao.SMITypes.SMI_RENDER_NUMERIC;
import static snmp.feng.gao.SnmpAPIs.*;

public class MainActivity extends Activity {
    /**
     * Trap listening port used when no saved port exists, when the saved port text fails to parse,
     * and when the trap dialog's port field is not a number.
     */
    private final int defaultPort = 3888;
    /**
     * Chunk size for copying bundled MIB assets: 1024 * 128 = 131072 bytes per read.
     */
    private final int COPYBUFFERSIZE = 1024 * 128;
    private final char pathSeparator = '/';
    private final String defaultPW = "public";
    private final String emptyString = "";
    private final String spaceString = " ";
    /**
     * HTML line break, because the loaded-modules list is rendered through Html.fromHtml rather
     * than as plain text.
     */
    private final String newLine = "<br/>";
    private final String dotString = ".";
    private final String lineSeparatorProperty = "line.separator";
    private final String colonString = ":";
    /**
     * Appended to a scalar's numeric OID for a get (op 0), so 1.3.6.1.2.1.1.5 becomes
     * 1.3.6.1.2.1.1.5.0; bulk and walk requests send the bare OID.
     */
    private final String scalarSuffix = ".0";
    /**
     * Separator written after both the IP and the password in the preferences file; reading takes
     * the IP before its first occurrence and the password between the first and the last.
     */
    private final String GLUE = "Mo@#$Ble";
    /**
     * Names of files in the app's private files dir; each writer deletes its file before writing
     * it again.
     */
    private final String USERSETTINGS  = "preferences";
    private final String HOSTNAMES     = "hostnames";
    private final String TRAPSETTINGS  = "trapsettings";
    private final String COMMSETTINGS  = "commsettings";

    /**
     * Only SIMPLE is handled by setTreeAdapter, and its default branch sets the same adapter, so
     * both values show the same tree.
     */
    private enum TreeType implements Serializable { SIMPLE, FANCY };
    /**
     * Ids of selected tree rows, shared with SMINodeAdapter, which receives this set in onCreate.
     */
    private final Set<Long> selected = new HashSet<Long>();

    private TreeViewList treeView = null;
    /**
     * Holds the tree structure keyed by native node references; TreeBuilder writes into it and
     * UpdateTreeView asks it which nodes are already present.
     */
    private TreeStateManager<Long> manager = null;
    private TreeBuilder<Long> treeBuilder = null;
    private SMINodeAdapter simpleAdapter = null;

    /**
     * Null or empty means no target is set, and SendSNMPRequest then refuses to send; it is filled
     * from the preferences file or the Bundle in onCreate, or by the input dialog.
     */
    private String targetIP = null;
    private String targetPW = defaultPW;
    private int trap_port = defaultPort;
    /**
     * Zero means the default communication options, as the input dialog's checkbox and
     * commSettings treat it; positive values are milliseconds, shown to the user in seconds.
     */
    private int timeout_ms = 0;
    private int retries_c  = 0;

    private boolean collapsible = false;
    /**
     * Result of sdk_smiInit; -1 until the first init, and 0 is what LoadSMIModules treats as a
     * successful init that allows setting the search path and loading defaults.
     */
    private int inited = -1;

    private ThreadPoolExecutor threadPoolExecutor;
    /**
     * Receives SNMP replies and traps from the native side, holds the trap history, and reports
     * whether the trap listener is running.
     */
    private SNMPMessage m_receivedMessage;

    /**
     * Captures the view's padding once, so every later inset pass adds the system bar sizes to the
     * original values instead of stacking them; with a top padding of 8 and a 24-pixel status bar,
     * the top is 32 each time. Returning CONSUMED stops the insets reaching child views.
     */
    private void applySystemBarInsets(View rootView) {
        final int initialPaddingTop = rootView.getPaddingTop();
        final int initialPaddingBottom = rootView.getPaddingBottom();
        final int initialPaddingLeft = rootView.getPaddingLeft();
        final int initialPaddingRight = rootView.getPaddingRight();

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            view.setPadding(
                    initialPaddingLeft,
                    initialPaddingTop + insets.top,
                    initialPaddingRight,
                    initialPaddingBottom + insets.bottom
            );
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * A fresh start initialises SMI with the default modules and reads the saved target and
     * options from files; a restart reads the same values from the Bundle and reloads the
     * previously loaded modules afterwards.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TreeType currentTreeType = TreeType.SIMPLE;
        manager = new InMemoryTreeStateManager<Long>();
        ArrayList<String> mibModuleNames = null;
        ArrayList<String> trapMessages = null;
        boolean bTrapListener = false;
        boolean bCollapsible = true;

        if (null == savedInstanceState) {
            // Placeholder values that userSettings overwrites; its read also sets trap_port,
            // timeout_ms and retries_c from their files.
            String[] userSettings = {"",""};
            inited = -1;
            LoadSMIModules(true);
            userSettings(true, userSettings);
            targetIP = userSettings[0];
            targetPW = userSettings[1];
        } else {
            mibModuleNames = savedInstanceState.getStringArrayList(getString(R.string.loaded_modules));
            trapMessages = savedInstanceState.getStringArrayList("trap_history");
            bTrapListener = savedInstanceState.getBoolean("trap_started");
            bCollapsible = savedInstanceState.getBoolean(getString(R.string.collapsible));
            targetIP = savedInstanceState.getString(getString(R.string.target_IP));
            targetPW = savedInstanceState.getString(getString(R.string.target_PW));
            trap_port = savedInstanceState.getInt("trap_port");
            timeout_ms = savedInstanceState.getInt("timeout_ms");
            retries_c = savedInstanceState.getInt("retries_c");
            inited = savedInstanceState.getInt("inited");
        }

        setContentView(R.layout.main_demo);
        System.loadLibrary("snmpsdkjni");

        m_receivedMessage = new SNMPMessage(this);
        // The restored history goes into the message object before it is registered as the data
        // handler. onDestroy stopped the receiver, so it starts again when it was listening.
        if (null != trapMessages)
            m_receivedMessage.update(trapMessages, false);
        SNMPSetDataHandler(m_receivedMessage);
        // On a fresh start, or when the listener was running before recreation, startService finds
        // it stopped and starts it on trap_port.
        if (null == savedInstanceState || bTrapListener) {
            threadStartService();
        }

        // Applies the timeout and retry count just restored, whether they came from the comm
        // settings file or from the Bundle.
        snmpInitGlobal(timeout_ms, retries_c);

        treeView = findViewById(R.id.mainTreeView);

        // Padding goes on the view three levels above the tree, so this depends on the nesting in
        // the main_demo layout.
        applySystemBarInsets((View)treeView.getParent().getParent().getParent());

        simpleAdapter = new SMINodeAdapter(this, selected, manager, 20);
        setTreeAdapter(currentTreeType);

        // Goes through the setter so the collapsible field matches the tree and is saved again in
        // onSaveInstanceState.
        setCollapsible(bCollapsible);

        registerForContextMenu(treeView);

        /* Okay, reload the modules. */
        if (null != mibModuleNames && mibModuleNames.size() > 0) {
            // Passing false forces sdk_smiInit and loads no defaults, so the tree is rebuilt only
            // from the saved paths; each module name is the text after the last '/', so
            // "/data/x/files/IF-MIB.txt" gives "IF-MIB.txt".
            LoadSMIModules(false);
            for (int i = 0; i < mibModuleNames.size(); ++i) {
                String file = mibModuleNames.get(i);
                String name = file.substring(file.lastIndexOf(pathSeparator) + 1  );
                LoadMIBFile(file, name);
            }
        }
        // Two core and two maximum threads with an unbounded queue; sendRequest2SNMPAgent replaces
        // the executor when both threads are busy.
        threadPoolExecutor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

        isReadStoragePermissionGranted();   // Check request only used in legacy mode
    }

    @Override
    protected void onDestroy() {
        // Resets the native SMI state, and the port "0" stops the trap listener, as in
        // startService; onCreate restarts it when the saved state says it was listening.
        sdk_smiInit(null);
        snmpTrap(0, "", "", "0");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared first, so only the keys below are put in the Bundle before super adds its own
        // state.
        outState.clear();

        outState.putInt("trap_port", trap_port);
        outState.putInt("timeout_ms", timeout_ms);
        outState.putInt("retries_c", retries_c);
        outState.putInt("inited", inited);
        outState.putBoolean("trap_started", m_receivedMessage.TrapStarted());
        outState.putBoolean(getString(R.string.collapsible), collapsible);
        outState.putString(getString(R.string.target_IP), (null != targetIP) ? targetIP : emptyString);
        outState.putString(getString(R.string.target_PW), (null != targetPW) ? targetPW : emptyString);

        ArrayList<String> listModules = new ArrayList<String>();
        // Walks the native module list until a module reference of 0 and records each file path,
        // which onCreate passes back to LoadMIBFile.
        for (SMIModule smimodule = sdk_smiGetFirstModule(); 0 != smimodule.getRef(); smimodule = sdk_smiGetNextModule(smimodule)) {
            listModules.add(smimodule.Path());
        }
        outState.putStringArrayList(getString(R.string.loaded_modules), listModules);
        outState.putStringArrayList("trap_history", m_receivedMessage.getTraps());

        // The target and password are also written to the preferences file, which in turn rewrites
        // the trap and comm settings files.
        if (null != targetIP) {
            String[] userSettings = {targetIP, targetPW};
            userSettings(false, userSettings);
        }
        super.onSaveInstanceState(outState);
    }

    protected final void setTreeAdapter(final TreeType treeType) {
        switch (treeType) {
            case SIMPLE:
                treeView.setAdapter(simpleAdapter);
                break;
            default:
                treeView.setAdapter(simpleAdapter);
        }
    }

    protected final void setCollapsible(final boolean collapsible) {
        this.collapsible = collapsible;
        treeView.setCollapsible(collapsible);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        // The game item is always hidden, so the game menu branch of onOptionsItemSelected is
        // reached only if the menu is shown some other way.
        MenuItem gameItem = menu.findItem(R.id.game_menu_item);
        if (gameItem != null)
            gameItem.setVisible(false);
        return true;
    }

    /**
     * Exposes the results collected by the message object, for callers that hold this activity.
     */
    public ArrayList<String> getResult() {
        return m_receivedMessage.getResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch opens a dialog or reloads modules and the method always returns true, so
        // selections never reach the superclass.
        if (item.getItemId() == R.id.ip_menu_item) {
            ShowUserInputDialog(getString(R.string.target_ip_address),
                    getString(R.string.msg_enter_ip),
                    0);
        } else if (item.getItemId() == R.id.trap_menu_item) {
            final String msg = (m_receivedMessage.TrapStarted()) ?
                    "Trap Receiver (Listening Port #"+trap_port+")" :
                    "Trap Receiver (Stopped)";
            ShowTrapDialog(msg);
        } else if (item.getItemId() == R.id.view_history_menu_item) {
            final String msg =  getString(R.string.trap_history);
            ShowTrapHistoryDialog(msg);
        } else if (item.getItemId() == R.id.file_menu_item) {
            ShowFileDialog();
        } else if (item.getItemId() == R.id.load_menu_item) {
            // Confirming calls LoadSMIModules(false), which reinitialises the library and drops
            // every loaded module.
            final String msg = getString(R.string.msg_confirm);
            final String tle = getString(R.string.confirm);
            ConfirmUnload(tle, msg);
        } else if (item.getItemId() == R.id.about_menu_item) {
            final String msg = getString(R.string.about);
            ShowAboutDialog(msg);
        } else if (item.getItemId() == R.id.modules_menu_item) {
            final String tle = getString(R.string.loaded_modules);
            ShowLoadedModulesDialog(tle);
        }  else if (item.getItemId() == R.id.default_menu_item) {
            // Reinitialises only if the last init did not return 0; otherwise the loaded modules
            // stay and the tree is rebuilt.
            LoadSMIModules(true);
        }  else if (item.getItemId() == R.id.game_menu_item) {
            showAd(true);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The adapter id is the native node reference, so it can be turned straight into an
        // SMINode below.
        long itemId = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
        MenuInflater inflater = getMenuInflater();
        if (0 == itemId) {
            // No context menu for the Root of SMI Tree
            return;
        }
        // By default only bulk and walk are shown; a scalar switches to the single request item
        // and also shows its data type.
        inflater.inflate(R.menu.context_menu, menu);

        MenuItem dataType = menu.findItem(R.id.context_menu_data_type);
        dataType.setVisible(false);

        MenuItem sendRequest = menu.findItem(R.id.context_menu_request);
        sendRequest.setVisible(false);

        MenuItem sendbulk = menu.findItem(R.id.context_menu_bulk);
        sendbulk.setVisible(true);

        MenuItem sendwalk = menu.findItem(R.id.context_menu_walk);
        sendwalk.setVisible(true);

        SMINode node = new SMINode(itemId);
        if (node.NodeKind() == SmiNodekind.SMI_NODEKIND_SCALAR)
        {
            sendRequest.setVisible(true);
            sendbulk.setVisible(false);
            sendwalk.setVisible(false);

            String nodeDataType = NodeDataType(node);
            dataType.setTitle(getString(R.string.data_type)+spaceString+nodeDataType);
            dataType.setVisible(true);
        }
        else if (node.NodeKind() == SmiNodekind.SMI_NODEKIND_COLUMN)
        {
            String nodeDataType = NodeDataType(node);
            dataType.setTitle(getString(R.string.data_type)+spaceString+nodeDataType);
            dataType.setVisible(true);
        }
        else if ( node.Decl() == SmiDecl.SMI_DECL_NOTIFICATIONGROUP || node.Decl() == SmiDecl.SMI_DECL_NOTIFICATIONTYPE
                || node.Decl() == SmiDecl.SMI_DECL_MODULECOMPLIANCE || node.Decl() == SmiDecl.SMI_DECL_OBJECTGROUP )
        {
            dataType.setTitle(NodeGroupKind(node));
            dataType.setVisible(true);
        }

        MenuItem oid = menu.findItem(R.id.context_menu_oid);
        // Every node with a context menu shows its numeric OID, rendered by the native library.
        String oidString = sdk_smiRenderOID(node.Oidlen(), node.Oid(), SMI_RENDER_NUMERIC);
        oid.setTitle(getString(R.string.oid)+spaceString+oidString);

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Maps the menu choice to the op code SendSNMPRequest and SNMPProtocol use: 0 get, 1 bulk,
        // 2 walk.
        long itemId = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
        if (item.getItemId() == R.id.context_menu_request) {
            SendSNMPRequest(itemId, 0);
            return true;
        }
        else if (item.getItemId() == R.id.context_menu_bulk) {
            SendSNMPRequest(itemId, 1);
            return true;
        }
        else if (item.getItemId() == R.id.context_menu_walk) {
            SendSNMPRequest(itemId, 2);
            return true;
        }
        else if (item.getItemId() == R.id.context_menu_data_type) {
            ShowGroupDetails(itemId);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The first call (inited -1) always initialises; a later call with loadDefault true keeps the
     * current state when inited is 0, while loadDefault false always reinitialises. Defaults load
     * only when sdk_smiSetPath returns 0 and loadDefault is true, and the tree is rebuilt in every
     * case.
     */
    private void LoadSMIModules(boolean loadDefault) {
        if (inited != 0 || loadDefault == false) {
            inited = sdk_smiInit(null);
        }

        if (inited == 0) {
            // The search path is the files dir with a trailing '/', which is where
            // GenerateDefaultMIBFiles copies the bundled MIBs.
            int loaded = sdk_smiSetPath(getBaseContext().getFilesDir().getAbsolutePath() + pathSeparator);
            sdk_smiSetFlags(6144);
            if ((0 == loaded) && loadDefault) {
                // The helper MIB files are copied before the two default modules are loaded, so
                // the modules they import can be found on the path.
                GenerateDefaultMIBFiles();
                sdk_smiLoadModule(getString(R.string.MIB_SNMPv2_MIB));
                sdk_smiLoadModule(getString(R.string.IF_MIB));
            }
        }
        /* fill the tree with modules */
        PopulateMIBTree();
    }

    /**
     * Rebuilds the whole tree from the native node looked up by the iso name string, clearing
     * whatever the builder held.
     */
    private void PopulateMIBTree() {
        SMINode nodeIso = sdk_smiGetNode(new SMIModule(0L), getString(R.string.iso));
        SMINode nodeChild = sdk_smiGetFirstChildNode(nodeIso);

        // The builder is created once and reused, so UpdateTreeView can keep adding relations to
        // the same manager.
        if (null == treeBuilder)
            treeBuilder = new TreeBuilder<Long>(manager);
        treeBuilder.clear();

        // load all modules into the tree
        if (null == nodeChild.Name()) {
            treeBuilder.sequentiallyAddNextNode(nodeChild.getRef(),0);
        } else {
            PopulateSubTree(treeBuilder, nodeIso, null);
        }
    }

    /**
     * The folder is what remains after removing the file name from the path, so
     * "/sdcard/mibs/foo-mib.txt" with name "foo-mib.txt" gives "/sdcard/mibs/". The folder is
     * added to the search path after the files dir unless the files dir path already contains it.
     */
    private void LoadMIBFile(String originalFileFullPath, String mibFileName) {
        String msg, err_str = emptyString;
        String moduleName = mibFileName;
        List<String> listToLoad = new LinkedList<String>();

        String newFileFullPath = originalFileFullPath.replace(mibFileName, emptyString);
        String appFullPath = getBaseContext().getFilesDir().getAbsolutePath() + pathSeparator;

        // add the built-in MIB files as needed ...
        GenerateDefaultMIBFiles();

        if (appFullPath.contains(newFileFullPath)) {
            sdk_smiSetPath(appFullPath);
        } else {
            sdk_smiSetPath(appFullPath + colonString + newFileFullPath);
        }

        // The module name is the file name up to its last dot, upper-cased, so "foo-mib.txt"
        // becomes "FOO-MIB"; a name without a dot is used as given.
        if (mibFileName.contains(dotString))
            moduleName = mibFileName.substring(0,mibFileName.lastIndexOf(dotString)).toUpperCase();

        // skip the module if it is already loaded, otherwise make sure SNMPv2-MIB is there
        if (1 == sdk_smiIsLoaded(moduleName)) {
            msg = getString(R.string.msg_module_loaded).replace(getString(R.string.replace_string), moduleName);
            showMessage(msg, false);
            return;
        } else {
            // SNMPv2-MIB is loaded first when missing, so modules importing from it can resolve.
            if (0 == sdk_smiIsLoaded(getString(R.string.MIB_SNMPv2_MIB))) {
                sdk_smiLoadModule(getString(R.string.MIB_SNMPv2_MIB));
            }
        }

        // finally, let's load the selected MIB ...
        String loadedName = sdk_smiLoadModule(moduleName);
        // The load counts as successful only when the returned name is non-null and contained in
        // the requested name; LoadedModuleOK then loads missing imports and collects every
        // imported module into listToLoad.
        if (null != loadedName && moduleName.contains(loadedName)) {
            if (LoadedModuleOK(loadedName, listToLoad) == false) {
                // On failure listToLoad ends with the name that could not be resolved, and every
                // collected name is listed in the message.
                for (String ln: listToLoad) {
                    err_str += spaceString + ln;
                }
                msg = getString(R.string.msg_failed_to_load) + err_str;
                showMessage(msg, true);
                return;
            }

            Iterator<String> itstr = listToLoad.iterator();
            String mibmodulename;
            // If the module itself adds nothing, its imports are offered to UpdateTreeView in the
            // order they were collected, until one updates the view.
            boolean viewUpdated = UpdateTreeView(moduleName, false);
            while (false == viewUpdated && itstr.hasNext()) {
                mibmodulename = itstr.next();
                viewUpdated = UpdateTreeView(mibmodulename, viewUpdated);
            }
        } else {
            msg = getString(R.string.msg_falied_to_load2).replace(getString(R.string.replace_string), moduleName);
            showMessage(msg, true);
        }
    }

    /**
     * Depth-first copy of the native subtree; a null parent adds subnode itself at level 0 and
     * hangs its children under it, while the recursive calls pass the child as both arguments, so
     * each node's children attach to that node. A reference of 0 ends the recursion and returns
     * parent.
     */
    private SMINode PopulateSubTree(TreeBuilder<Long> treeBuilder, SMINode subnode, SMINode parent) {
        if (0 == subnode.getRef())
            return parent;

        SMINode InParent;
        if (null == parent) {
            InParent = subnode;
            treeBuilder.sequentiallyAddNextNode(subnode.getRef(),0);
        } else {
            InParent = parent;
        }

        SMINode node = sdk_smiGetFirstChildNode(subnode);

        while (0 != node.getRef()) {
            treeBuilder.addRelation(InParent.getRef(), node.getRef());

            PopulateSubTree(treeBuilder, node, node);

            node = sdk_smiGetNextChildNode(node);
            // Gives the same value on every pass, the node the children are attached to, which is
            // also the return value.
            InParent = (null == parent) ? subnode : parent;
        }
        return InParent;
    }

    /**
     * Gives an empty string for tables and for nodes without a type; an implicit type, one defined
     * inline on the node, is shown by its parent type's name, or empty if that has none.
     */
    private String NodeDataType(SMINode node) {
        SMIType type = sdk_smiGetNodeType(node);
        String result = emptyString;
        if (0 != type.getRef() && node.NodeKind() != SmiNodekind.SMI_NODEKIND_TABLE) {
            if (type.Decl() == SmiDecl.SMI_DECL_IMPLICIT_TYPE) {
                SMIType parent = sdk_smiGetParentType(type);
                if (0 != parent.getRef()) {
                    result = parent.Name();
                }
            } else {
                result = type.Name();
            }
        }
        return result;
    }

    /**
     * Defaults to the object group label. ShowGroupDetails lists the members.
     */
    private String NodeGroupKind(SMINode node) {
        String result = getString(R.string.object_group);

        if (node.Decl() == SmiDecl.SMI_DECL_NOTIFICATIONTYPE) {
            result = getString(R.string.notification);
        } else if (node.Decl() == SmiDecl.SMI_DECL_NOTIFICATIONGROUP) {
            result = getString(R.string.notification_group);
        } else if (node.Decl() == SmiDecl.SMI_DECL_MODULECOMPLIANCE) {
            result = getString(R.string.compliance_group);
        }
        return result;
    }

    /**
     * Only group, notification and compliance declarations open a dialog; for other nodes nothing
     * happens.
     */
    private void ShowGroupDetails(Long id) {
        int index = 0;
        SMINode node = new SMINode(id);

        if (node.Decl() == SmiDecl.SMI_DECL_NOTIFICATIONGROUP || node.Decl() == SmiDecl.SMI_DECL_NOTIFICATIONTYPE
                || node.Decl() == SmiDecl.SMI_DECL_MODULECOMPLIANCE || node.Decl() == SmiDecl.SMI_DECL_OBJECTGROUP) {
            String title = emptyString;
            if (node.Decl() == SmiDecl.SMI_DECL_OBJECTGROUP) {
                title = getString(R.string.object_group_title);
            } else if (node.Decl() == SmiDecl.SMI_DECL_NOTIFICATIONTYPE) {
                title = getString(R.string.notification_title);
            } else if (node.Decl() == SmiDecl.SMI_DECL_NOTIFICATIONGROUP) {
                title = getString(R.string.notification_group_title);
            } else if (node.Decl() == SmiDecl.SMI_DECL_MODULECOMPLIANCE) {
                title = getString(R.string.compliance_group_title);
            }
            String groupNames = emptyString;
            SMIElement element = sdk_smiGetFirstElement(node);
            while (0 != element.getRef()) {
                // index counts members, so a separator goes before every name but the first, and 0
                // after the loop means the group is empty and the "none" text is shown.
                if (index++ > 0)
                    groupNames += System.getProperty(lineSeparatorProperty);
                SMINode member = sdk_smiGetElementNode(element);
                groupNames += member.Name();
                element = sdk_smiGetNextElement(element);
            }
            if (0 == index) {
                groupNames += getString(R.string.none);
            }
            ShowNodeGroupItems(title, groupNames);
        }
    }

    /**
     * Uses the current target and, for an empty password, stores the default password string in
     * targetPW before sending; every request is SNMP version 2c.
     */
    private void SendSNMPRequest(Long id, int op) {
        if (null == targetIP || 0 == targetIP.length()) {
            showMessage(getString(R.string.msg_set_ip),true);
        } else {
            String instanceOf = emptyString;
            SMINode node = new SMINode(id);
            if (op == 0)
                instanceOf = scalarSuffix;
            String oid = sdk_smiRenderOID(node.Oidlen(), node.Oid(), SMI_RENDER_NUMERIC) + instanceOf;
            if (null == targetPW || 0 == targetPW.length()) {
                targetPW = getString(R.string.default_passwd);
            }
            sendRequest2SNMPAgent(op, node.Name(), targetIP, targetPW, oid, snmpVersion.Version_2c.getValue());
        }
    }

    /**
     * The progress dialog is created before the task and passed in its parameters, so the task
     * gets it together with the request.
     */
    private void sendRequest2SNMPAgent(int op, String oidName, String IP, String PW, String oidValue, int version) {
        String msg = getString(R.string.msg_sending_request).replace(getString(R.string.replace_string), oidName);

        AlertDialog.Builder usrDlgBox = new AlertDialog.Builder(this);
        usrDlgBox.setTitle(getString(R.string.send_request_title));
        usrDlgBox.setMessage(msg);
        AlertDialog dialog = usrDlgBox.show();
        AsyncParams params = new AsyncParams(op, IP, PW, oidValue, version, this, dialog);
        // With fewer than two active threads the task runs on the current pool; otherwise that
        // pool is shut down, given up to one second to finish, and replaced by a new one that runs
        // the task.
        if (threadPoolExecutor.getActiveCount() < 2) {
            new SNMPProtocol().executeOnExecutor(threadPoolExecutor, params);
        } else {
            threadPoolExecutor.shutdown();
            try {
                threadPoolExecutor.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            threadPoolExecutor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            new SNMPProtocol().executeOnExecutor(threadPoolExecutor, params);
        }
    }

    /**
     * For a column whose parent row uses INDEX, appends a dot and the last sub-identifier of each
     * index object's OID; index objects ending in 1 and 3 give ".1.3". Any other parent or index
     * kind gives an empty string.
     */
    private String GetTableIndices(SMINode node) {
        SMINode parent = sdk_smiGetParentNode(node);
        String idx = emptyString;

        if (parent.NodeKind() == SmiNodekind.SMI_NODEKIND_ROW) {
            switch (parent.Indexkind()) {
                case SMI_INDEX_INDEX:
                    //== append the last sub-identifier of each index element
                    SMIElement element = sdk_smiGetFirstElement(parent);
                    while (0 != element.getRef()) {
                        SMINode index = sdk_smiGetElementNode(element);
                        idx += dotString + index.Oid()[index.Oidlen() - 1];
                        element = sdk_smiGetNextElement(element);
                    }
                    break;
                default:
                    break;
            }
        }
        return idx;
    }

    /**
     * Adds a newly loaded module's nodes to the tree without a rebuild when possible, returning
     * false for a null or empty name or when the module's first node has no parent, and true
     * otherwise, even when nothing was attached.
     */
    private boolean UpdateTreeView(String loadedModule, boolean bCompleted) {
        if (null == loadedModule)
            return false;
        if (loadedModule.length()== 0)
            return false;

        SMIModule module = sdk_smiGetModule(loadedModule);
        SMINode node = sdk_smiGetFirstNode(module, SmiNodekind.SMI_NODEKIND_NODE);
        SMINode child = sdk_smiGetParentNode(node);
        SMINode parent = child;
        if (0 == child.getRef())
            return false;

        // An empty tree or the unnamed level-0 entry from PopulateMIBTree cannot be extended, so
        // the whole tree is rebuilt instead.
        if (simpleAdapter.isEmpty() || simpleAdapter.getItemId(0) == 0) {
            PopulateMIBTree();
            return true;
        }

        // Scans the module's nodes; one not yet in the tree is attached, with its subtree, only if
        // its parent is the first node's parent, that parent is already in the tree, and the
        // node's module name contains loadedModule.
        while (0 != node.getRef()) {
            if (!manager.isInTree(node.getRef()) && manager.isInTree(parent.getRef())) {
                child = sdk_smiGetParentNode(node);
                module = sdk_smiGetNodeModule(node);
                if (child.getRef() == parent.getRef() && module.Name().contains(loadedModule)) {
                    treeBuilder.addRelation(parent.getRef(), node.getRef());
                    PopulateSubTree(treeBuilder, node, node);
                }
            }
            node = sdk_smiGetNextNode(node, SmiNodekind.SMI_NODEKIND_NODE);
        }
        return true;
    }

    /**
     * Recursively checks the imports of a loaded module, loading any that are missing, and returns
     * false at the first unresolvable one. mibList gets every imported module in the order found,
     * which LoadMIBFile uses for the error text and for tree updates.
     */
    private boolean LoadedModuleOK(String moduleName, List<String> mibList) {
        SMIModule module = sdk_smiGetModule(moduleName);
        SMIImport smiimport = sdk_smiGetFirstImport(module);

        while (smiimport.getRef() != 0 ) {
            // Imports without a name are skipped; a named import without a module name cannot be
            // resolved, so its name is recorded as the failure.
            if (smiimport.Name() == null || smiimport.Name().length() == 0) {
                smiimport = sdk_smiGetNextImport(smiimport);
                continue;
            }
            if (smiimport.Module() == null || smiimport.Module().length() == 0) {
                mibList.add(smiimport.Name());
                return false;
            }
            if (0 == sdk_smiIsLoaded(smiimport.Module())) {
                moduleName = sdk_smiLoadModule(smiimport.Module());
                if (null == moduleName || moduleName.length() == 0) {
                    mibList.add(smiimport.Module());
                    return false;
                }
            }
            // A module already in mibList is not visited again, which stops imports that refer
            // back to each other from recursing without end.
            if (false == mibList.contains(smiimport.Module())) {
                mibList.add(smiimport.Module());
                if (false == LoadedModuleOK(smiimport.Module(), mibList))
                    return false;
            }
            smiimport = sdk_smiGetNextImport(smiimport);
        }
        return true;
    }

    /**
     * Builds the target form in code: an address combo box filled with saved host names, the
     * password, and a table for timeout and retries that the defaults checkbox hides.
     */
    private void ShowUserInputDialog(String title, String msg, final int type_of_dialog) {
        ArrayList<String> hostnames;
        AlertDialog.Builder usrDlgBox = new AlertDialog.Builder(this);
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.BLACK);
        usrDlgBox.setTitle(title);

        TextView textIP = new TextView(this);
        final CComboBox inputIP = new CComboBox(this);

        TextView textpw = new TextView(this);
        final EditText inputPW = new EditText(this);
        final CheckBox osdefault = new CheckBox(this);

        TextView textTimeout= new TextView(this);
        final EditText inputTimeout = new EditText(this);

        TextView textRetry= new TextView(this);
        final EditText inputRetry = new EditText(this);

        final TableLayout table = new TableLayout(this);

        inputPW.setSingleLine();
        inputTimeout.setSingleLine();
        inputRetry.setSingleLine();

        inputIP.setBackgroundColor(Color.WHITE);
        inputPW.setBackgroundColor(Color.WHITE);
        inputTimeout.setBackgroundColor(Color.WHITE);
        inputRetry.setBackgroundColor(Color.WHITE);
        osdefault.setBackgroundColor(Color.LTGRAY);

        inputIP.setTextColor(Color.BLACK);
        inputPW.setTextColor(Color.BLACK);
        inputTimeout.setTextColor(Color.BLACK);
        inputRetry.setTextColor(Color.BLACK);

        textIP.setTextColor(Color.WHITE);
        textIP.setPadding(5, 5, 5, 5);

        textpw.setTextColor(Color.WHITE);
        textpw.setPadding(5, 5, 5, 5);

        osdefault.setTextColor(Color.MAGENTA);
        osdefault.setPadding(5, 5, 5, 5);

        textTimeout.setTextColor(Color.WHITE);
        textTimeout.setPadding(5, 5, 5, 5);

        textRetry.setTextColor(Color.WHITE);
        textRetry.setPadding(5, 5, 5, 5);

        final TableRow timeout = new TableRow(this);
        timeout.setPadding(0,5,0,0);

        final TableRow retry = new TableRow(this);
        retry.setPadding(0,5,0,5);

        textIP.setText(msg);
        textpw.setText(getString(R.string.msg_enter_auth));
        textTimeout.setText("Timeout (Seconds):");
        textRetry.setText("Number of Retries:");
        osdefault.setText("Use Default Comm Options");
        osdefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int visib = (isChecked) ? View.GONE : View.VISIBLE;
                table.setVisibility(visib);
            }
        });

        linearLayout.addView(textIP);
        linearLayout.addView(inputIP);
        linearLayout.addView(textpw);
        linearLayout.addView(inputPW);
        linearLayout.addView(osdefault);

        linearLayout.addView(table);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams();
        params.width = TableLayout.LayoutParams.MATCH_PARENT;
        table.setLayoutParams(params);
        table.setColumnStretchable(1,true);

        table.addView(timeout);
        table.addView(retry);

        timeout.addView(textTimeout);
        timeout.addView(inputTimeout);

        retry.addView(textRetry);
        retry.addView(inputRetry);

        inputTimeout.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputRetry.setInputType(InputType.TYPE_CLASS_NUMBER);

        if (null != targetIP && 0 < targetIP.length()) {
            inputIP.setText(targetIP);
            inputIP.setSelection(targetIP.length());
        } else {
            inputIP.setText(emptyString);
        }

        if (null != targetPW && targetPW != emptyString) {
            inputPW.setText(targetPW);
        } else {
            inputPW.setText(emptyString);
        }

        // The checkbox starts unchecked, so checking it here when timeout_ms is 0 fires the
        // listener and hides the timeout table.
        osdefault.setChecked(timeout_ms == 0);

        if (timeout_ms > 0) {
            // Milliseconds are shown as seconds, so 2500 becomes "2.5"; the fields stay blank when
            // the defaults are in use.
            inputTimeout.setText(""+(double)timeout_ms/1000);
            inputRetry.setText(""+retries_c);
        }

        hostnames = hostNames(true,  null);
        inputIP.setSuggestionSource(hostnames);
        usrDlgBox.setView(linearLayout);
        usrDlgBox.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String[] userSettings;

                // The address and password are saved at once, together with the combo box's list,
                // before the options are checked, so they are kept even when the options are
                // rejected.
                targetIP = inputIP.getText().toString().trim();
                targetPW = inputPW.getText().toString().trim();
                userSettings = new String[]{targetIP, targetPW};
                userSettings(false, userSettings);
                /* save host names to files */
                hostNames(false, inputIP.getItems());

                /* parameter check */
                if (osdefault.isChecked()) {
                    // set to default ...
                    timeout_ms = 2000;
                    retries_c = 1;
                } else {
                    // Seconds are converted back to milliseconds, so "1.5" gives 1500; text that
                    // fails to parse gives 0, which means defaults.
                    try {
                        timeout_ms = (int) (Float.parseFloat(inputTimeout.getText().toString().trim()) * 1000);
                    } catch (Exception e) {
                        timeout_ms = 0;
                    }
                    try {
                        retries_c = Integer.parseInt(inputRetry.getText().toString().trim());
                    } catch (Exception e) {
                        retries_c = 0;
                    }
                    // A negative value for either field resets both to zero and warns the user.
                    if (timeout_ms < 0 || retries_c < 0) {
                        timeout_ms = 0;
                        retries_c = 0;
                        Toast.makeText(MainActivity.this, getString(R.string.msg_negative_input), Toast.LENGTH_LONG).show();
                    }
                }
                // The native options are applied first, then written to the comm file;
                // commSettings writes the file only when timeout_ms is above zero.
                snmpInitGlobal(timeout_ms,retries_c);
                commSettings(false);

                return;
            }
        });

        usrDlgBox.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });

        // The builder's listener is replaced after show(), because buttons set on the builder
        // close the dialog; the replacement keeps the form open while the remove confirmation is
        // shown.
        usrDlgBox.setNeutralButton(getString(R.string.remove_ip), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });

        AlertDialog dialog = usrDlgBox.create();
        dialog.show();
        // getButton is only valid once the dialog has been shown, hence the order after
        // dialog.show().
        Button button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String msg = getString(R.string.confirm_remove);
                ShowRemoveConfirmDialog(inputIP, msg);
            }
        });
        return;
    }
    private void ConfirmUnload(String title, String msg) {
        AlertDialog.Builder usrDlgBox = new AlertDialog.Builder(this);
        usrDlgBox.setTitle(title);
        usrDlgBox.setMessage(msg);

        usrDlgBox.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                LoadSMIModules(false);
            }
        });

        usrDlgBox.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });
        usrDlgBox.show();
        return;
    }

    private void ShowNodeGroupItems(String title, String msg) {

        AlertDialog.Builder usrDlgBox = new AlertDialog.Builder(this);
        usrDlgBox.setTitle(title);
        usrDlgBox.setMessage(msg);

        usrDlgBox.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((Dialog) dialog).hide();
                    }
                });
        usrDlgBox.show();
        return;
    }

    /**
     * The second call opens the system file chooser, on API 30 and later at once and below that
     * once write permission is granted. Its result arrives in onActivityResult.
     */
    private void ShowFileDialog() {
        isReadStoragePermissionGranted(); // only used in legacy mode
        isWriteStoragePermissionGranted();    // allow default opener for >= Android 11
    }

    /**
     * Handles a pick from the in-app FileChooserDialog by loading the chosen file as a MIB and
     * hiding the chooser; the folder-and-name variant does nothing.
     */
    private FileChooserDialog.OnFileSelectedListener onFileSelectedListener = new FileChooserDialog.OnFileSelectedListener() {
        @Override
        public void onFileSelected(Dialog source, File file) {
            LoadMIBFile(file.getPath(), file.getName());
            source.hide();
        }
        @Override
        public void onFileSelected(Dialog source, File folder, String name) {
            /* do nothing for now */
        }
    };

    private void ShowAboutDialog(String msg) {

        AlertDialog.Builder usrDlgBox = new AlertDialog.Builder(this);
        usrDlgBox.setTitle(msg);
        usrDlgBox.setMessage(Html.fromHtml(getString(R.string.about_details)));

        usrDlgBox.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });
        usrDlgBox.show();
        return;
    }


    /**
     * Module names come from the native module list in load order, joined with HTML breaks; with
     * no modules the "none loaded" string is shown.
     */
    private void ShowLoadedModulesDialog(String title) {

        AlertDialog.Builder usrDlgBox = new AlertDialog.Builder(this);
        usrDlgBox.setTitle(title);

        String modules = emptyString;
        SMIModule module = sdk_smiGetFirstModule();

        for (; module.getRef() != 0L; module = sdk_smiGetNextModule(module)) {
            modules += module.Name()+newLine;
        }

        usrDlgBox.setMessage(Html.fromHtml((modules.length() == 0) ? getString(R.string.noModulesLoaded) : modules));
        usrDlgBox.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });
        usrDlgBox.show();
        return;
    }

    /**
     * Copies the six bundled MIB files from the assets into the files dir, which LoadSMIModules
     * and LoadMIBFile put first on the search path.
     */
    private void GenerateDefaultMIBFiles()
    {
        String[] filename2cp = {
                getString(R.string.MIB_SNMPv2_SMI),
                getString(R.string.MIB_SNMPv2_TC),
                getString(R.string.MIB_SNMPv2_CONF),
                getString(R.string.MIB_SNMPv2_MIB),
                getString(R.string.IF_MIB),
                getString(R.string.IANA_MIB)};

        for (String name : filename2cp) {
            GetDefaultMIBFilesFromAsset(name);
        }
        return;
    }

    /**
     * Copies one asset in 128 KiB chunks with openFileOutput, stopping when read returns 0 or
     * less; an IOException is printed and the method returns without rethrowing.
     */
    private void GetDefaultMIBFilesFromAsset(String mibfile) {

        File mFile = new File(mibfile);
        if (mFile.exists() == false) {
            try {
                InputStream input = getAssets().open(mibfile);
                FileOutputStream fos = getBaseContext().openFileOutput(mibfile, Context.MODE_PRIVATE);
                byte[] buffer = new byte[COPYBUFFERSIZE];
                while (true) {
                    int count = input.read(buffer);
                    if (count <= 0) break;
                    fos.write(buffer, 0, count);
                }
                fos.close();
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private ArrayList<String> hostNames(boolean isReading, String[] items) {
        ArrayList<String> result = new ArrayList<String>();
        try {
            String path = getFilesDir().getAbsolutePath();
            if (false == path.endsWith("/")) path+=pathSeparator;
            if (false == isReading) {
                // An empty or null list returns before the old file is deleted, so the saved names
                // stay.
                if (null == items || 0 == items.length)
                    return result;
                getBaseContext().deleteFile(HOSTNAMES);
                FileWriter fw = new FileWriter(path+HOSTNAMES);
                //== always save current IP string ==//
                if (null != targetIP && 0 < targetIP.length()) {
                    fw.write(targetIP + "\n");
                }
                int i = 0;
                while (i < items.length) {
                    String item = items[i++];
                    if (null != item && 0 != item.trim().length()) {
                        // Items are written only when targetIP is non-null; otherwise only the
                        // empty rewritten file remains.
                        if (null != targetIP) {
                            if (false == item.contentEquals(targetIP))
                                fw.write(item + "\n");
                        }
                    }
                }
                fw.close();
            } else {
                /* reading ... (read prefered Target IPs from local settings */
                try {
                    // Reading puts the current target first and skips a file line equal to it; a
                    // missing file returns just the target, or an empty list.
                    if (null != targetIP && 0 < targetIP.length()) {
                        result.add(targetIP);
                    }
                    BufferedReader br = new BufferedReader(new FileReader(path+HOSTNAMES));
                    String line;
                    while ((line = br.readLine()) != null ) {
                        if (line.contentEquals(targetIP))   // skip same IP address
                            continue;
                        result.add(line);
                    }
                    br.close();
                } catch (FileNotFoundException fe) {
                    return result;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The trap settings file holds only the port on one line; a line that fails to parse or a
     * missing file gives defaultPort, while an empty file leaves trap_port unchanged.
     */
    private void trapSettings(boolean isReading) {
        try {
            String path = getFilesDir().getAbsolutePath();
            if (path.endsWith("/") == false) path+=pathSeparator;

            if (isReading == false) {
                /* save current settings to the local file system */
                getBaseContext().deleteFile(TRAPSETTINGS);
                FileWriter fw = new FileWriter(path+TRAPSETTINGS);
                fw.write(""+trap_port+"\n");
                fw.close();
            } else {
                /* read from local file system */
                try {
                    BufferedReader br = new BufferedReader(new FileReader(path+TRAPSETTINGS));
                    String result = br.readLine();  //== trap port ==//
                    if (null != result)
                        try {
                            trap_port = Integer.parseInt(result);
                        } catch (Exception ex) {
                            trap_port = defaultPort;
                        }
                    br.close();
                } catch (FileNotFoundException fe) {
                    trap_port = defaultPort;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return;
    }
    /**
     * The file holds timeout in milliseconds and retries on two lines, so 2000 and 1 are written
     * as "2000" and "1". It is deleted on every save and rewritten only for a positive timeout, so
     * a later read finds no file and sets both to 0.
     */
    private void commSettings(boolean isReading) {

        try {
            String path = getFilesDir().getAbsolutePath();
            if (path.endsWith("/") == false) path+=pathSeparator;

            if (isReading == false) {
                /* save current settings to the local file system */
                getBaseContext().deleteFile(COMMSETTINGS);

                if (timeout_ms > 0) {
                    FileWriter fw = new FileWriter(path + COMMSETTINGS);
                    fw.write("" + timeout_ms + "\n");    //== save timeout parameter ==//
                    fw.write("" + retries_c + "\n");    //== save retries parameters ==//
                    fw.close();
                }
            } else {
                /* read from local file system */
                try {
                    BufferedReader br = new BufferedReader(new FileReader(path+COMMSETTINGS));
                    String result = br.readLine();  //== Timeout ==//
                    if (null != result)
                        try {
                            // Each line is parsed on its own, so an unreadable timeout becomes 0
                            // and the retries line is still read.
                            timeout_ms = Integer.parseInt(result);
                        } catch (Exception ex) {
                            timeout_ms = 0;
                        }
                    result = br.readLine();       //== Retries ==//
                    if (null != result)
                        try {
                            retries_c = Integer.parseInt(result);
                        } catch (Exception ex) {
                            retries_c = 0;
                        }
                    br.close();
                } catch (FileNotFoundException fe) {
                    timeout_ms = retries_c = 0;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Writes or reads the target and password as IP, GLUE, password, GLUE in UTF-8, then does the
     * same for the trap and comm settings files, whichever branch ran.
     */
    private void userSettings(boolean isReading, String[] settings) {

        try {
            if (isReading == false) {
                // Writing needs exactly two entries; any other array returns before the trap and
                // comm settings are saved.
                if (null == settings || settings.length != 2) return;
                /* save current settings to the local file system */
                getBaseContext().deleteFile(USERSETTINGS);
                FileOutputStream fos = getBaseContext().openFileOutput(USERSETTINGS, Context.MODE_PRIVATE);
                fos.write(settings[0].trim().concat(GLUE).concat(settings[1].trim()).concat(GLUE).getBytes("UTF-8"));
                fos.close();
            } else {
                /* read from local file system */
                /* Read the first 256 bytes ONLY */
                settings[0] = emptyString;
                settings[1] = defaultPW;
                byte[] bytes = new byte[256];

                FileInputStream fis = getBaseContext().openFileInput(USERSETTINGS);
                if (null == fis) return;
                // One read of up to 256 bytes; the unfilled part of the buffer decodes as NUL
                // characters after the text, and the trailing GLUE marks where the password ends.
                fis.read(bytes);
                fis.close();

                String result = new String(bytes, "UTF-8");
                if (result.contains(GLUE) == true) {
                    int start = result.indexOf(GLUE);
                    int end = result.lastIndexOf(GLUE);

                    if (start < end && end < result.length()) {
                        settings[0] = result.substring(0, start);
                        settings[1] = result.substring(start + GLUE.length(), end);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        /* save trap port and comm settings as well */
        trapSettings(isReading);
        commSettings(isReading);
        return;
    }

    /**
     * Removes the combo box's selected entry on OK; the list is written to the hostnames file only
     * when the input dialog's OK runs.
     */
    private void ShowRemoveConfirmDialog(final CComboBox host, String msg) {
        AlertDialog.Builder usrDlgBox = new AlertDialog.Builder(this);
        usrDlgBox.setTitle(getString(R.string.confirm_title));
        usrDlgBox.setMessage(msg);

        usrDlgBox.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });

        usrDlgBox.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                host.removeSelectedItem();
            }
        });
        usrDlgBox.show();
        return;
    }

    /**
     * Shows the trap port and a Start or Stop button chosen from the listener state at the time
     * the dialog opens; the Save button is replaced after show() so invalid input keeps the dialog
     * open.
     */
    private void ShowTrapDialog(String msg) {
        AlertDialog.Builder usrDlgBox = new AlertDialog.Builder(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.BLACK);
        usrDlgBox.setTitle(msg);
        usrDlgBox.setIcon((m_receivedMessage.TrapStarted()) ? android.R.drawable.star_on : android.R.drawable.star_off);
        TextView text = new TextView(this);
        final EditText input = new EditText(this);
        input.setSingleLine();
        input.setBackgroundColor(Color.WHITE);
        input.setTextColor(Color.BLACK);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        text.setTextColor(Color.WHITE);
        text.setPadding(5, 5, 5, 5);
        text.setText(getString(R.string.listenport));

        linearLayout.addView(text);
        linearLayout.addView(input);

        input.setText(""+trap_port);
        input.setSelection(input.length());

        usrDlgBox.setView(linearLayout);

        usrDlgBox.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });
        usrDlgBox.setNeutralButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });

        usrDlgBox.setPositiveButton((m_receivedMessage.TrapStarted()) ? getString(R.string.stop) : getString(R.string.start), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //: Start Trap Listener Service
                int port = defaultPort;
                try {
                    port = Integer.parseInt(input.getText().toString());
                } catch (Exception ex) {
                    // okay, I know what I'm doing ...
                }
                if (port < 1024 || port > 65535) {
                    input.setText("" + trap_port);
                    input.setSelection(input.length());
                    Toast.makeText(MainActivity.this, getString(R.string.msg_empty_input), Toast.LENGTH_LONG).show();
                } else {
                    trap_port = port;
                    // threadStartService toggles, so the same handler stops a running listener and
                    // starts a stopped one on the port just set.
                    threadStartService();
                    ((Dialog) dialog).hide();
                }
            }
        });
        AlertDialog dialog = usrDlgBox.create();
        dialog.show();
        Button button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                int port = defaultPort;
                try {
                    port = Integer.parseInt(input.getText().toString());
                } catch (Exception ex) {
                    // okay, I know what I'm doing ...
                }
                if (port < 1024 || port > 65535) {
                    input.setText("" + trap_port);
                    input.setSelection(input.length());
                    Toast.makeText(MainActivity.this, getString(R.string.msg_empty_input), Toast.LENGTH_LONG).show();
                } else {
                    // Saving an unchanged port only closes the dialog; a new port is written to
                    // the file and, when the listener is running, it is stopped, given one second,
                    // and started again on the new port.
                    if (trap_port != port) {
                        trap_port = port;
                        trapSettings(false);
                        if (m_receivedMessage.TrapStarted()) {
                            snmpTrap(0, "", "", "0");
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                // I know what I'm doing ...
                            }
                            threadStartService();
                        }
                    }
                    dialog.hide();
                }
                return;
            }
        });
        return;
    }

    /**
     * Runs startService on a new background thread, keeping the native call off the UI thread; any
     * exception is dropped.
     */
    private void threadStartService() {
        Runnable bkgRun = new Runnable() {
            public void run() {
                try {
                    startService();
                }
                catch(Exception ex) {
                    // don't care at all
                }
            }
        };
        Thread bkgThread = new Thread(bkgRun,"");
        bkgThread.start();
    }

    /**
     * Toggles the listener: the port "0" stops it when running, otherwise it starts on trap_port.
     */
    private void startService() {
        if (m_receivedMessage.TrapStarted()) {
            snmpTrap(0, "", "", "0");
        } else {
            snmpTrap(0, "", "", "" + trap_port);
        }
    }

    /**
     * Posts the toast to the UI thread, so background tasks can call it; the boolean picks long or
     * short duration.
     */
    public void showMessage(final String msg, final boolean len_long) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, len_long ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the history under the message object's lock, so traps arriving on other threads do
     * not change the list while it is read, then joins the entries with blank lines.
     */
    private void ShowTrapHistoryDialog(String msg) {
        AlertDialog.Builder usrDlgBox = new AlertDialog.Builder(this);
        usrDlgBox.setTitle(msg);
        usrDlgBox.setIcon(android.R.drawable.ic_menu_recent_history);
        String message = emptyString;

        ArrayList<String> traps = new ArrayList<String>();
        m_receivedMessage.lock();
        traps.addAll(m_receivedMessage.getTraps());
        m_receivedMessage.unlock();

        if (0 == traps.size())
            message = getString(R.string.msg_no_trap_history);
        for (int i=0; i<traps.size(); ++i) {
            message += traps.get(i);
            if (i < traps.size()-1) message += "\n\n";
        }
        traps.clear();

        usrDlgBox.setMessage(message);
        usrDlgBox.setNeutralButton(getString(R.string.clear), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });
        usrDlgBox.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = usrDlgBox.create();
        dialog.show();
        // Clear is replaced after show() so the history dialog stays open while the confirmation
        // appears.
        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String msg = getString(R.string.clear_confirm);
                ShowClearTrapsConfirmDialog(dialog, msg);
            }
        });
    }

    /**
     * On OK the stored traps are cleared and the still-open history dialog switches to the
     * empty-history text.
     */
    private void ShowClearTrapsConfirmDialog(final AlertDialog historyDialog, String msg) {
        AlertDialog.Builder usrDlgBox = new AlertDialog.Builder(this);
        usrDlgBox.setTitle(getString(R.string.confirm_title));
        usrDlgBox.setMessage(msg);

        usrDlgBox.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });

        usrDlgBox.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                m_receivedMessage.clearTraps();
                historyDialog.setMessage(getString(R.string.msg_no_trap_history));
            }
        });
        usrDlgBox.show();
        return;
    }

    /*
      Permission check for legacy mode devices (< Android API 30)
    */
    public boolean isReadStoragePermissionGranted() {
        // From API 30 on no request is made and true is returned; below that, a missing permission
        // is requested with code 3 and false is returned, and the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 30) {
            return true;
        }

        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            return false;
        }
    }

    /*
      Permission check for legacy mode devices (< Android API 30), which open the system file
      chooser once it is granted; newer devices open it at once
    */
    public boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 30
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            // The chooser accepts any type; its result is handled in onActivityResult under
            // request code 4.
            Intent chooseFile = new Intent();
            chooseFile.setType("*/*");
            chooseFile.setAction(Intent.ACTION_GET_CONTENT);
            Intent intent = Intent.createChooser(chooseFile, "Select a MIB file");
            startActivityForResult(intent, 4);
            return true;
        }
        // The chooser opens only when the permission is already granted at the time of the call;
        // the code 2 branch of onRequestPermissionsResult does not open it.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 is the system chooser started in isWriteStoragePermissionGranted. The
        // content is copied into the files dir under its display name and loaded from there. The
        // copy stays: it is the module's path, which a recreated activity loads again.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
            Uri content_describer = data.getData();
            try (InputStream in = getContentResolver().openInputStream(content_describer)) {
                // Only the last segment of the display name is used, and a name that would resolve
                // outside the files dir throws, which the catch below reports with a toast.
                File selectedFile = fileInFolder(getBaseContext().getFilesDir(), queryName(getContentResolver(), content_describer));
                if (write2file(in, selectedFile) == true) {
                    LoadMIBFile(selectedFile.getPath(),selectedFile.getName());
                }
            } catch (Exception e) {
                showMessage(getString(R.string.msg_failed_to_open),Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Copies in 1 MiB chunks until read returns -1 and closes both streams; returns true only
     * after a full copy, and false after printing any IO error.
     */
    private boolean write2file(InputStream in, File out) {
        try {
            try (OutputStream fos = new java.io.FileOutputStream(out)) {
                byte[] buffer = new byte[1024 * 1024];
                int count;
                while (true) {
                    count = in.read(buffer);
                    if (count == -1) break;
                    fos.write(buffer, 0, count);
                }
                fos.flush();
                fos.close();
                in.close();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The name is reduced to its last path segment, so "sub/FOO.txt" gives FOO.txt and a null name
     * becomes "null"; a name such as ".." still resolves outside the folder, and the canonical
     * parent check then throws.
     */
    private File fileInFolder(File folder, String name) throws IOException {
        File file = new File(folder, new File(String.valueOf(name)).getName());
        File parent = file.getCanonicalFile().getParentFile();
        if (null == parent || !parent.equals(folder.getCanonicalFile())) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    private String queryName(ContentResolver resolver, Uri uri) {
        // Reads the first row's display name column; the cursor is closed by try-with-resources.
        try (Cursor returnCursor = resolver.query(uri, null, null, null, null)) {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            return returnCursor.getString(nameIndex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is the write and code 3 the read permission request; a grant needs no action, and
        // a denial shows a long toast naming the permission.
        switch (requestCode) {
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // File File browser in safe ...
                } else {
                    // this means partial file read can only happen
                    showMessage("May not work properly due to no permission with " + permissions[0], Toast.LENGTH_LONG);
                }
                break;
            case 3:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // File File browser in safe ...
                } else {
                    // this means partial file read can only happen
                    showMessage("May not work properly due to no permission with " + permissions[0], Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * Shows the toast directly; it is called only from UI thread callbacks here, unlike the public
     * overload that posts to the UI thread.
     */
    private void showMessage(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    private void showAd(boolean isMandatory) {
    }
}
