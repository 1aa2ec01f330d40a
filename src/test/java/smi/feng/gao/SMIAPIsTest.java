/*
 * Runs the static SMIAPIs calls against the MIB files in target/assets. The tests reset the
 * library with sdk_smiInit, load SNMPv2-MIB and IF-MIB through loadIfMib, and then walk modules,
 * imports, nodes, types, ranges and compliance parts. Handles come back as wrapper objects whose
 * getRef is 0 at the end of a list or when nothing is found, and every loop stops on that. Loaded
 * modules are library-wide state, which is why each test, the error-handler one included, calls
 * sdk_smiInit first.
 */
package smi.feng.gao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static smi.feng.gao.SMIAPIs.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import smi.feng.gao.SMITypes.SmiNodekind;

/** SMIAPIs over libsmi, with the base MIBs that the build puts into the app's assets. */
@RunWith(RobolectricTestRunner.class)
public class SMIAPIsTest {
    /**
     * A relative path resolved against the working directory; making it absolute lets the path
     * comparisons below match what the library returns.
     */
    private static final String MIBS = new File("target/assets").getAbsolutePath();
    /** Module 0: lookups in all modules. Made once SMIAPIs has loaded the library. */
    private SMIModule all;

    private SMIModule loadIfMib() {
        // Init returns 0 on success and drops whatever an earlier test loaded. The path must be
        // set before loading, and the flags are cleared so that none carry over.
        assertEquals(0, sdk_smiInit("test"));
        all = new SMIModule(0L);
        assertEquals(0, sdk_smiSetPath(MIBS));
        sdk_smiSetFlags(0);
        // sdk_smiLoadModule returns the loaded module's name; the modules that IF-MIB imports from
        // are loaded with it, as modulesImportsAndRevisions checks.
        assertEquals("SNMPv2-MIB", sdk_smiLoadModule("SNMPv2-MIB"));
        assertEquals("IF-MIB", sdk_smiLoadModule("IF-MIB"));
        return sdk_smiGetModule("IF-MIB");
    }

    private static List<String> childNames(SMINode parent) {
        List<String> names = new ArrayList<String>();
        // Follows next-child until a handle of 0 ends the list, so a node without children gives
        // an empty list.
        for (SMINode n = sdk_smiGetFirstChildNode(parent); n.getRef() != 0; n = sdk_smiGetNextChildNode(n)) {
            names.add(n.Name());
        }
        return names;
    }

    private static List<String> elementNames(SMINode node) {
        List<String> names = new ArrayList<String>();
        // Each element refers to a node, so the names come from the element's node.
        for (SMIElement e = sdk_smiGetFirstElement(node); e.getRef() != 0; e = sdk_smiGetNextElement(e)) {
            names.add(sdk_smiGetElementNode(e).Name());
        }
        return names;
    }

    @Test
    public void initPathAndConfigLoadModulesAndReinitDropsThem() throws Exception {
        SMIModule ifMib = loadIfMib();
        assertEquals(MIBS, sdk_smiGetPath());
        assertEquals(1, sdk_smiIsLoaded("IF-MIB"));
        // A module's path is the search folder plus the bare module name, with no extension.
        assertEquals(MIBS + "/IF-MIB", ifMib.Path());
        assertEquals(SMITypes.SmiLanguage.SMI_LANGUAGE_SMIV2, ifMib.Language());
        sdk_smiSetFlags(0x0800);
        // Reading the flags back is masked because other bits may be set as well.
        assertEquals(0x0800, sdk_smiGetFlags() & 0x0800);

        // A second init unloads everything: IF-MIB is no longer loaded and the module list is
        // empty.
        assertEquals(0, sdk_smiInit("test"));
        assertEquals(0, sdk_smiIsLoaded("IF-MIB"));
        assertEquals(0, sdk_smiGetFirstModule().getRef());

        File config = File.createTempFile("smi", ".conf");
        Files.write(config.toPath(), ("path " + MIBS + "\n").getBytes());
        // A config line of the form path FOLDER sets the search path; contains is used because the
        // resulting path may hold more than this folder.
        assertEquals(0, sdk_smiReadConfig(config.getPath(), null));
        assertTrue(sdk_smiGetPath().contains(MIBS));
        assertEquals("IF-MIB", sdk_smiLoadModule("IF-MIB"));
    }

    @Test
    public void modulesImportsAndRevisions() {
        SMIModule ifMib = loadIfMib();
        List<String> modules = new ArrayList<String>();
        for (SMIModule m = sdk_smiGetFirstModule(); m.getRef() != 0; m = sdk_smiGetNextModule(m)) {
            modules.add(m.Name());
        }
        // containsAll is used because the list holds the modules pulled in by imports as well as
        // the two loaded by name.
        assertTrue(modules.containsAll(List.of("SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF", "SNMPv2-MIB",
                "IF-MIB", "IANAifType-MIB")));

        List<String> imports = new ArrayList<String>();
        for (SMIImport i = sdk_smiGetFirstImport(ifMib); i.getRef() != 0; i = sdk_smiGetNextImport(i)) {
            imports.add(i.Module() + "::" + i.Name());
        }
        assertTrue(imports.contains("SNMPv2-SMI::MODULE-IDENTITY"));
        assertTrue(imports.contains("IANAifType-MIB::IANAifType"));
        // Returns 1 because IF-MIB imports DisplayString from SNMPv2-TC.
        assertEquals(1, sdk_smiIsImported(ifMib, sdk_smiGetModule("SNMPv2-TC"), "DisplayString"));

        SMIRevision revision = sdk_smiGetFirstRevision(ifMib);
        assertEquals(960940800L, revision.Date());
        assertTrue(revision.Description().contains("RFC 2863"));
        assertTrue(sdk_smiGetRevisionLine(revision) > 0);
        assertEquals("ifMIB", sdk_smiGetModuleIdentityNode(ifMib).Name());
    }

    @Test
    public void nodesByNameOidAndKindWithTheirTreeAndIndex() {
        SMIModule ifMib = loadIfMib();
        // Looking up in module 0 finds ifIndex in any loaded module.
        SMINode ifIndex = sdk_smiGetNode(all, "ifIndex");
        assertEquals(SmiNodekind.SMI_NODEKIND_COLUMN, ifIndex.NodeKind());
        assertEquals(SMITypes.SmiAccess.SMI_ACCESS_READ_ONLY, ifIndex.Access());
        // The numeric render gives the dotted form that the reverse lookup on the next line takes.
        assertEquals("1.3.6.1.2.1.2.2.1.1", sdk_smiRenderOID(ifIndex.Oidlen(), ifIndex.Oid(), SMITypes.SMI_RENDER_NUMERIC));
        assertEquals(ifIndex.getRef(), sdk_smiGetNodeByOID("1.3.6.1.2.1.2.2.1.1").getRef());
        // sdk_smiGetNode also accepts a numeric OID string, which here resolves to the linkDown
        // notification.
        assertEquals("linkDown", sdk_smiGetNode(all, "1.3.6.1.6.3.1.1.5.3").Name());
        assertEquals("IF-MIB::ifIndex", sdk_smiRenderNode(ifIndex, SMITypes.SMI_RENDER_QUALIFIED));
        assertEquals("IF-MIB", sdk_smiGetNodeModule(ifIndex).Name());

        // The parent of a column is its row, whose index elements name the key columns.
        SMINode ifEntry = sdk_smiGetParentNode(ifIndex);
        assertEquals(SmiNodekind.SMI_NODEKIND_ROW, ifEntry.NodeKind());
        assertEquals(SMITypes.SmiIndexkind.SMI_INDEX_INDEX, ifEntry.Indexkind());
        assertEquals(List.of("ifIndex"), elementNames(ifEntry));
        List<String> columns = childNames(ifEntry);
        // The children of ifEntry are its 22 columns in OID order, with ifDescr second after
        // ifIndex.
        assertEquals(22, columns.size());
        assertEquals("ifDescr", columns.get(1));

        // First and next by kind walk the scalars of IF-MIB in module order, skipping nodes of
        // other kinds.
        SMINode scalar = sdk_smiGetFirstNode(ifMib, SmiNodekind.SMI_NODEKIND_SCALAR);
        assertEquals("ifNumber", scalar.Name());
        assertEquals("ifTableLastChange", sdk_smiGetNextNode(scalar, SmiNodekind.SMI_NODEKIND_SCALAR).Name());
    }

    @Test
    public void typesRangesNamedNumbersAndValues() {
        loadIfMib();
        // A node's type is its named textual convention, while Basetype gives the base type
        // beneath it.
        SMIType type = sdk_smiGetNodeType(sdk_smiGetNode(all, "ifIndex"));
        assertEquals("InterfaceIndex", type.Name());
        assertEquals(SMITypes.SmiDecl.SMI_DECL_TEXTUALCONVENTION, type.Decl());
        assertEquals(SMITypes.SmiBasetype.SMI_BASETYPE_INTEGER32, type.Basetype());
        assertEquals("IF-MIB", sdk_smiGetTypeModule(type).Name());
        assertEquals(type.getRef(), sdk_smiGetType(all, "InterfaceIndex").getRef());
        // InterfaceIndex has a single range from 1 to 2147483647, so the next-range handle is 0.
        SMIRange range = sdk_smiGetFirstRange(type);
        assertEquals(1, range.MinValue().Value().integer32());
        assertEquals(2147483647, range.MaxValue().Value().integer32());
        assertEquals(0, sdk_smiGetNextRange(range).getRef());
        SMIRange gauge = sdk_smiGetFirstRange(sdk_smiGetType(sdk_smiGetModule("SNMPv2-SMI"), "Gauge32"));
        // Gauge32's upper bound, 4294967295, does not fit in an int, so it is read through
        // unsigned32 as a long.
        assertEquals(4294967295L, gauge.MaxValue().Value().unsigned32());

        SMIType status = sdk_smiGetNodeType(sdk_smiGetNode(all, "ifAdminStatus"));
        // An enumeration written inline on the column is an implicit type whose base type is enum.
        assertEquals(SMITypes.SmiDecl.SMI_DECL_IMPLICIT_TYPE, status.Decl());
        assertEquals(SMITypes.SmiBasetype.SMI_BASETYPE_ENUM, status.Basetype());
        List<String> named = new ArrayList<String>();
        for (SMINamedNumber n = sdk_smiGetFirstNamedNumber(status); n.getRef() != 0; n = sdk_smiGetNextNamedNumber(n)) {
            named.add(n.Name() + "=" + n.Value().Value().integer32());
        }
        // Named numbers come in declaration order, each paired with its integer value.
        assertEquals(List.of("up=1", "down=2", "testing=3"), named);

        // DEFVAL { volatile }: the 16-byte layout that SMINode hands to SMIValue
        SMIValue defval = sdk_smiGetNode(all, "ifRcvAddressType").Value();
        assertEquals(SMITypes.SmiBasetype.SMI_BASETYPE_ENUM, defval.Basetype());
        assertEquals(2, defval.Value().integer32());
    }

    @Test
    public void groupMembersAndComplianceParts() {
        loadIfMib();
        // A notification's elements are its objects, in declaration order.
        assertEquals(List.of("ifIndex", "ifAdminStatus", "ifOperStatus"), elementNames(sdk_smiGetNode(all, "linkDown")));
        assertTrue(elementNames(sdk_smiGetNode(all, "ifGeneralInformationGroup")).contains("ifDescr"));

        SMINode compliance = sdk_smiGetNode(all, "ifCompliance3");
        // A compliance's elements are its mandatory groups; its refinements and options are read
        // through separate calls.
        assertEquals(List.of("ifGeneralInformationGroup", "linkUpDownNotificationsGroup"), elementNames(compliance));
        SMIRefinement refinement = sdk_smiGetFirstRefinement(compliance);
        assertEquals("ifLinkUpDownTrapEnable", sdk_smiGetRefinementNode(refinement).Name());
        assertEquals(SMITypes.SmiAccess.SMI_ACCESS_READ_ONLY, refinement.Access());
        assertEquals("ifFixedLengthGroup", sdk_smiGetOptionNode(sdk_smiGetFirstOption(compliance)).Name());
        // ifCompliance3 has no uniqueness element, so the handle is 0.
        assertEquals(0, sdk_smiGetFirstUniquenessElement(compliance).getRef());
    }

    @Test
    public void macrosOfABaseMibAndNoSMIngObjectsInIt() {
        SMIModule ifMib = loadIfMib();
        SMIModule smi = sdk_smiGetModule("SNMPv2-SMI");
        SMIMacro macro = sdk_smiGetFirstMacro(smi);
        assertEquals("MODULE-IDENTITY", macro.Name());
        assertEquals("SNMPv2-SMI", sdk_smiGetMacroModule(macro).Name());
        assertEquals("OBJECT-TYPE", sdk_smiGetMacro(smi, "OBJECT-TYPE").Name());
        // Identities and classes belong to SMIng, so this SMIv2 module has none and both calls
        // return handle 0.
        assertEquals(0, sdk_smiGetFirstIdentity(ifMib).getRef());
        assertEquals(0, sdk_smiGetFirstClass(ifMib).getRef());
    }

    @Test
    public void errorHandlerReceivesTheReportsOfABrokenModule() throws Exception {
        File dir = Files.createTempDirectory("mibs").toFile();
        try (FileWriter w = new FileWriter(new File(dir, "BROKEN-MIB"))) {
            // The module refers to a parent, nowhere, that no module defines, and the fresh folder
            // is the only search path.
            w.write("BROKEN-MIB DEFINITIONS ::= BEGIN\nbroken OBJECT IDENTIFIER ::= { nowhere 1 }\nEND\n");
        }
        List<String> reports = new ArrayList<String>();
        assertEquals(0, sdk_smiInit("test"));
        sdk_smiSetPath(dir.getPath());
        sdk_smiSetErrorLevel(9);
        sdk_smiSetFlags(0x2000);
        sdk_smiSetErrorHandler((path, line, severity, msg, tag) -> reports.add(path + ":" + line + ": " + msg));
        // The load's result is not checked, because only the reports sent to the handler matter
        // here.
        sdk_smiLoadModule("BROKEN-MIB");
        assertTrue(reports.toString(), reports.stream().anyMatch(r -> r.contains("BROKEN-MIB:2: ")));
    }

    @Test
    public void zeroHandlesReadAsEmpty() {
        loadIfMib();
        // Handles of 0 read as empty objects: names are null, lengths are 0, and lookups on them
        // return handle 0, without exceptions.
        SMINode node = new SMINode(0L);
        assertNull(node.Name());
        assertEquals(0, node.Oidlen());
        assertNull(all.Name());
        assertNull(new SMIType(0L).Name());
        assertEquals(0, new SMIValue(0L).Len());
        // Module 0 has no next module, so it does not lead into the list of loaded modules.
        assertEquals(0, sdk_smiGetNextModule(all).getRef());
        assertEquals(0, sdk_smiGetFirstChildNode(node).getRef());
        assertEquals(0, sdk_smiGetFirstElement(node).getRef());
        assertEquals(0, sdk_smiGetFirstAttribute(new SMIClass(0L)).getRef());
        assertEquals(0, sdk_smiGetEvent(new SMIClass(0L), "x").getRef());
        assertNull(sdk_smiRenderNode(node, SMITypes.SMI_RENDER_ALL));
        // For a type handle of 0 the min-max range call returns -1.
        assertEquals(-1, sdk_smiGetMinMaxRange(new SMIType(0L), new SMIValue(), new SMIValue()));
    }
}
