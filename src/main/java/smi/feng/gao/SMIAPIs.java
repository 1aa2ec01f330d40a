/*
 * Binds a native library to Java as a set of static calls. Loading happens once, when the class is
 * initialized. Each private native method is reached through a public wrapper with the sdk_
 * prefix, except smiGetNextNode, which is itself public. The native side works in long handles:
 * wrappers that receive a handle wrap it in a new object of the matching SMI class, and wrappers
 * that send one read it back with getRef(). Walks follow a first/next shape, where a first call on
 * a parent object gives the start and each next call takes the last object returned. The one piece
 * of Java-side state is the static error handler field.
 */
package smi.feng.gao;

public class SMIAPIs {

    /*
     * Loading the JNI library.
     */
    
    static {
        // Runs once, when the class is first initialized, so every native method below is bound
        // before any of them can be called. If the library cannot be found, System.loadLibrary
        // throws UnsatisfiedLinkError and the class fails to initialize. Later uses of the class
        // then fail with NoClassDefFoundError.
        System.loadLibrary("smisdkjni");
    }
    
    /*
     * Initialization.
     */
    private native static int smiInit(String tag);// 0 on success
    
    /**
     * Returns the native status unchanged, so callers see 0 for success, as the native declaration
     * notes. Any other value is passed back with no priming done.
     */
    public static int sdk_smiInit(String tag){
        int initOK = smiInit(tag);
        if(initOK == 0){
            // Priming runs only after a 0 result, so a lookup is never made after a failed
            // initialization.
            PrimeLibrary();
        }
        return initOK;
    }
    
    /*
     * Priming: performs a first node lookup right after initialization.
     */
    private static void PrimeLibrary(){
        // Goes through the string overload: "1" splits into the single part "1", which gives
        // length 1 and the array {1} for the native lookup. The node returned is discarded; only
        // the call itself matters here.
        sdk_smiGetNodeByOID("1");
    }
    
    private native static void smiExit();
    
    public static void sdk_smiExit(){
        // No Java-side state is reset here, so s_smiErrorHandler keeps whatever handler was last
        // set.
        smiExit();
    }
    
    /*
     * Loading modules.
     */
    private native static String smiLoadModule(String module);
    
    public static String sdk_smiLoadModule(String module){
        // The returned String comes straight from the native call, with no check or conversion on
        // the Java side.
        return smiLoadModule(module);
    }
    
    private native static int smiIsLoaded(String module);
    
    public static int sdk_smiIsLoaded(String module){
        // The int result is passed through as is; this class gives it no meaning of its own.
        return smiIsLoaded(module);
    }
    
    private native static String smiGetPath();
    
    public static String sdk_smiGetPath(){
        return smiGetPath();
    }
    
    private native static int smiSetPath(String path);
    
    public static int sdk_smiSetPath(String path){
        // The path text goes to the native side unchanged, and the int status it returns is passed
        // through.
        return smiSetPath(path);
    }
    
    /*
     * SMI Configuration.
     */
    
    private native static void smiSetErrorLevel(int level);
    
    public static void sdk_smiSetErrorLevel(int level){
        smiSetErrorLevel(level);
    }
    
    private native static int smiGetFlags();
    
    public static int sdk_smiGetFlags(){
        // Flags travel as a plain int in both directions. This class defines no flag constants and
        // does no masking, so the bit layout is whatever the native side uses.
        return smiGetFlags();
    }
    
    private native static void smiSetFlags(int flags);
    
    public static void sdk_smiSetFlags(int flags){
        smiSetFlags(flags);
    }
    
    private native static int smiReadConfig(String filename, String tag);
    
    public static int sdk_smiReadConfig(String filename, String tag){
        // Both arguments go to the native reader as given, and the int result is returned
        // untouched.
        return smiReadConfig(filename, tag);
    }
    
    /*
     * Error handling.
     */
    static SMIErrorHandler s_smiErrorHandler;
    
    private native static void smiSetErrorHandler();
    
    public static void sdk_smiSetErrorHandler(SMIErrorHandler smiErrorHandler){
        // The handler is stored before the native registration call, so the field already holds
        // the new handler by the time smiSetErrorHandler runs. The native call takes no argument,
        // so the static field is the only place this class keeps the handler. A second call
        // replaces the stored handler.
        s_smiErrorHandler = smiErrorHandler;
        smiSetErrorHandler();
    }
    
    private native static void smiSetSeverity(String pattern, int severity);
    
    public static void sdk_smiSetSeverity(String pattern, int newSeverity){
        // Pattern and severity pass straight through; nothing is validated here.
        smiSetSeverity(pattern, newSeverity);
    }
    
    /*
     * Accessing Module objects.
     */
    
    private native static long smiGetModule(String moduleName);
    
    public static SMIModule sdk_smiGetModule(String moduleName){
        // Every handle-returning wrapper below follows this pattern: the native lookup yields a
        // long handle, and a new SMIModule is built around it. The handle is not checked here, so
        // a lookup that finds nothing still yields a wrapper object, never null. A new wrapper is
        // made on each call, even for the same module name.
        long moduleRef = smiGetModule(moduleName);
        SMIModule module = new SMIModule(moduleRef);
        return module;
    }
    
    private native static long smiGetFirstModule();
    
    public static SMIModule sdk_smiGetFirstModule(){
        // Starts a module walk: take this result, then pass each returned module to
        // sdk_smiGetNextModule.
        long moduleRef = smiGetFirstModule();
        SMIModule module = new SMIModule(moduleRef);
        return module;
    }

    private native static long smiGetNextModule(long moduleRef);
    
    public static SMIModule sdk_smiGetNextModule(SMIModule module){
        // Only the handle of the given module is used. A null argument fails with
        // NullPointerException at getRef() before the native call is made, and the same holds for
        // every wrapper that takes an SMI object.
        long moduleRef = smiGetNextModule(module.getRef());
        SMIModule nextModule = new SMIModule(moduleRef);
        return nextModule;
    }
    
    private native static long smiGetModuleIdentityNode(long moduleRef);
    
    public static SMINode sdk_smiGetModuleIdentityNode(SMIModule module){
        // Returns a node, not a module, built from the handle the native side gives for this
        // module.
        long moduleIdentityNodeRef = smiGetModuleIdentityNode(module.getRef());
        SMINode node = new SMINode(moduleIdentityNodeRef);
        return node;
    }
    
    /*
     * Access Import Objects
     */
    private native static long smiGetFirstImport(long moduleRef);
    
    public static SMIImport sdk_smiGetFirstImport(SMIModule module){
        long importRef = smiGetFirstImport(module.getRef());
        SMIImport smiImport = new SMIImport(importRef);
        return smiImport;
    }

    private native static long smiGetNextImport(long importRef);
    
    public static SMIImport sdk_smiGetNextImport(SMIImport smiImport){
        // Each step builds a fresh SMIImport from the successor handle and leaves the argument
        // object unchanged.
        long importRef = smiGetNextImport(smiImport.getRef());
        SMIImport nextSMIImport = new SMIImport(importRef);
        return nextSMIImport;
    }
    
    private native static int smiIsImported(long moduleRef, long importedModuleRef, String name);
    
    public static int sdk_smiIsImported(SMIModule module, SMIModule importedModule, String name){
        // Two module handles and a name go to the native check. If either module is null, the call
        // throws before reaching native code. The int verdict is passed back as is.
        return smiIsImported(module.getRef(), importedModule.getRef(), name);
    }
    
    /*
     * Accessing Module Revisions 
     */
    
    private native static long smiGetFirstRevision(long moduleRef);
    
    public static SMIRevision sdk_smiGetFirstRevision(SMIModule module){
        long revisionRef = smiGetFirstRevision(module.getRef());
        SMIRevision smiRevision = new SMIRevision(revisionRef);
        return smiRevision;
    }
    
    private native static long smiGetNextRevision(long revisionRef);
    
    public static SMIRevision sdk_smiGetNextRevision(SMIRevision smiRevision){
        long revisionRef = smiGetNextRevision(smiRevision.getRef());
        SMIRevision nextSMIRevision = new SMIRevision(revisionRef);
        return nextSMIRevision;
    }
    
    private native static int smiGetRevisionLine(long revisionRef);
    
    public static int sdk_smiGetRevisionLine(SMIRevision smiRevision){
        // The line number comes back as a plain int from the native side. The identity, type,
        // class, attribute, event, macro, node, option and refinement line wrappers all use this
        // same shape.
        return smiGetRevisionLine(smiRevision.getRef());
    }
    
    /*
     * Accessing Module Identity Objects.
     */
    
    private native static long smiGetFirstIdentity(long moduleRef);
    
    public static SMIIdentity sdk_smiGetFirstIdentity(SMIModule module){
        long identityRef = smiGetFirstIdentity(module.getRef());
        SMIIdentity identity = new SMIIdentity(identityRef);
        return identity;
    }
    
    private native static long smiGetNextIdentity(long identityRef);
    
    public static SMIIdentity sdk_smiGetNextIdentity(SMIIdentity identity){
        // Continues from the identity passed in, so a loop feeds each result back into this call.
        // The loop needs its own stop test, since no check on the handle is made here.
        long identityRef = smiGetNextIdentity(identity.getRef());
        SMIIdentity nextIdentity = new SMIIdentity(identityRef);
        return nextIdentity;
    }
    
    private native static long smiGetParentIdentity(long identityRef);
    
    public static SMIIdentity sdk_smiGetParentIdentity(SMIIdentity identity){
        // The parent lookup returns an SMIIdentity again, so it can be fed back in to climb
        // further, one step per call.
        long parentIdentityRef = smiGetParentIdentity(identity.getRef());
        SMIIdentity parentIdentity = new SMIIdentity(parentIdentityRef);
        return parentIdentity;
    }
    
    private native static int smiGetIdentityLine(long identityRef);
    
    public static int sdk_smiGetIdentityLine(SMIIdentity identity){
        return smiGetIdentityLine(identity.getRef());
    }
    
    private native static long smiGetIdentityModule(long identityRef);
    
    public static SMIModule sdk_smiGetIdentityModule(SMIIdentity identity){
        // Maps an identity to a module, built as a fresh SMIModule around the returned handle.
        long moduleRef = smiGetIdentityModule(identity.getRef());
        SMIModule module = new SMIModule(moduleRef);
        return module;
    }
    
    private native static long smiGetIdentity(long moduleRef, String identityName);
    
    public static SMIIdentity sdk_smiGetIdentity(SMIModule module, String identityName){
        // Looks up an identity by name within one module, unlike the walk that starts with
        // sdk_smiGetFirstIdentity.
        long identityRef = smiGetIdentity(module.getRef(), identityName);
        SMIIdentity identity = new SMIIdentity(identityRef);
        return identity;
    }
    
    /*
     * Accessing Type Objects.
     */
    
    private native static long smiGetType(long moduleRef, String typeName);
    
    public static SMIType sdk_smiGetType(SMIModule module, String typeName){
        // Looks up a type by name within the given module. An unknown name still yields an SMIType
        // wrapper around whatever handle comes back.
        long typeRef = smiGetType(module.getRef(), typeName);
        SMIType type = new SMIType(typeRef);
        return type;
    }
    
    private native static long smiGetFirstType(long moduleRef);
    
    public static SMIType sdk_smiGetFirstType(SMIModule module){
        long typeRef = smiGetFirstType(module.getRef());
        SMIType type = new SMIType(typeRef);
        return type;
    }
    
    private native static long smiGetNextType(long typeRef);
    
    public static SMIType sdk_smiGetNextType(SMIType smiType){
        // Takes the last type returned and gives the next one, each wrapped in a new SMIType.
        long nextTypeRef = smiGetNextType(smiType.getRef());
        SMIType nextType = new SMIType(nextTypeRef);
        return nextType;
    }
    
    private native static long smiGetParentType(long typeRef);
    
    public static SMIType sdk_smiGetParentType(SMIType smiType){
        // Returns another SMIType, so repeated calls climb the type chain one step at a time.
        long parentTypeRef = smiGetParentType(smiType.getRef());
        SMIType parentType = new SMIType(parentTypeRef);
        return parentType;
    }
    
    private native static long smiGetTypeModule(long typeRef);
    
    public static SMIModule sdk_smiGetTypeModule(SMIType smiType){
        // Goes from a type to a module through the type's handle.
        long moduleRef = smiGetTypeModule(smiType.getRef());
        SMIModule module = new SMIModule(moduleRef);
        return module;
    }
    
    private native static int smiGetTypeLine(long typeRef);
    
    public static int sdk_smiGetTypeLine(SMIType smiType){
        return smiGetTypeLine(smiType.getRef());
    }
    
    /*
     * Accessing Range Objects.
     */
    
    private native static long smiGetFirstRange(long typeRef);
    
    public static SMIRange sdk_smiGetFirstRange(SMIType smiType){
        // These ranges are read through the type. Attributes have their own pair,
        // sdk_smiGetAttributeFirstRange and sdk_smiGetAttributeNextRange, which call different
        // native functions.
        long rangeRef = smiGetFirstRange(smiType.getRef());
        SMIRange range = new SMIRange(rangeRef);
        return range;
    }
    
    private native static long smiGetNextRange(long rangeRef);
    
    public static SMIRange sdk_smiGetNextRange(SMIRange smiRange){
        // Uses the type-range successor call. A range reached from an attribute is continued by
        // sdk_smiGetAttributeNextRange, which calls a different native function.
        long nextRangeRef = smiGetNextRange(smiRange.getRef());
        SMIRange nextRange = new SMIRange(nextRangeRef);
        return nextRange;
    }
    
    private native static int smiGetMinMaxRange(long typeRef, long minRangeRef, long maxRangeRef);
    
    public static int sdk_smiGetMinMaxRange(SMIType smiType, SMIValue smiMinValue,
            SMIValue smiMaxValue){
        // Only the three handles reach the native call. The SMIValue objects themselves are not
        // read further or replaced here, and the int status comes back unchanged.
        return smiGetMinMaxRange(smiType.getRef(), smiMinValue.getRef(), smiMaxValue.getRef());
    }
    
    /*
     * Accessing NamedNumber Objects.
     */
    
    private native static long smiGetFirstNamedNumber(long typeRef);
    
    public static SMINamedNumber sdk_smiGetFirstNamedNumber(SMIType smiType){
        // Named numbers here are reached through a type. Attributes use
        // sdk_smiGetAttributeFirstNamedNumber instead.
        long firstNamedNumberRef = smiGetFirstNamedNumber(smiType.getRef());
        SMINamedNumber namedNumber = new SMINamedNumber(firstNamedNumberRef);
        return namedNumber;
    }
    
    private native static long smiGetNextNamedNumber(long namedNumberRef);
    
    public static SMINamedNumber sdk_smiGetNextNamedNumber(SMINamedNumber smiNamedNumber){
        // Takes the last named number returned and wraps its successor handle in a new
        // SMINamedNumber.
        long nextNamedNumberRef = smiGetNextNamedNumber(smiNamedNumber.getRef());
        SMINamedNumber nextNamedNumber = new SMINamedNumber(nextNamedNumberRef);
        return nextNamedNumber;
    }
    
    /*
     * Accessing Class Objects.
     */
    
    private native static long smiGetFirstClass(long moduleRef);
    
    public static SMIClass sdk_smiGetFirstClass(SMIModule smiModule){
        // Class walks start from a module; each class returned feeds sdk_smiGetNextClass.
        long firstClassRef = smiGetFirstClass(smiModule.getRef());
        SMIClass smiClass = new SMIClass(firstClassRef);
        return smiClass;
    }
    
    private native static long smiGetNextClass(long classRef);
    
    public static SMIClass sdk_smiGetNextClass(SMIClass smiClass){
        long nextClassRef = smiGetNextClass(smiClass.getRef());
        SMIClass nextSMIClass = new SMIClass(nextClassRef);
        return nextSMIClass;
    }
    
    private native static long smiGetParentClass(long classRef);
    
    public static SMIClass sdk_smiGetParentClass(SMIClass smiClass){
        // Returns another SMIClass, so the result can be passed back in to keep climbing.
        long parrentClassRef = smiGetParentClass(smiClass.getRef());
        SMIClass smiParentClass = new SMIClass(parrentClassRef);
        return smiParentClass;
    }
    
    private native static long smiGetClassModule(long classRef);
    
    public static SMIModule sdk_smiGetClassModule(SMIClass smiClass){
        // Goes from a class to a module through the class handle.
        long moduleRef = smiGetClassModule(smiClass.getRef());
        SMIModule module = new SMIModule(moduleRef);
        return module;
    }
    
    private native static long smiGetClass(long moduleRef, String className);
    
    public static SMIClass sdk_smiGetClass(SMIModule module, String className){
        // Looks up a class by name within one module, as opposed to walking with
        // sdk_smiGetFirstClass.
        long classRef = smiGetClass(module.getRef(), className);
        SMIClass smiClass = new SMIClass(classRef);
        return smiClass;
    }
    
    private native static int smiGetClassLine(long classRef);
    
    public static int sdk_smiGetClassLine(SMIClass smiClass){
        return smiGetClassLine(smiClass.getRef());
    }
    
    /*
     * Accessing Object Objects.
     */
    
    private native static long smiGetAttribute(long classRef, String attributeName);
    
    public static SMIAttribute sdk_smiGetAttribute(SMIClass smiClass, String attributeName){
        // The attribute lookup is scoped to a class handle, not a module.
        long attributeRef = smiGetAttribute(smiClass.getRef(), attributeName);
        SMIAttribute smiAttribute = new SMIAttribute(attributeRef);
        return smiAttribute;
    }
    
    private native static long smiGetFirstAttribute(long classRef);
    
    public static SMIAttribute sdk_smiGetFirstAttribute(SMIClass smiClass){
        // Starts an attribute walk on a class; each attribute returned feeds
        // sdk_smiGetNextAttribute.
        long attributeRef = smiGetFirstAttribute(smiClass.getRef());
        SMIAttribute smiAttribute = new SMIAttribute(attributeRef);
        return smiAttribute;
    }
    
    private native static long smiGetNextAttribute(long attributeRef);
    
    public static SMIAttribute sdk_smiGetNextAttribute(SMIAttribute smiAttribute){
        long nextAttributeRef = smiGetNextAttribute(smiAttribute.getRef());
        SMIAttribute nextAttribute = new SMIAttribute(nextAttributeRef);
        return nextAttribute;
    }
    
    private native static long smiGetAttributeParentType(long attributeRef);
    
    public static SMIType sdk_smiGetAttributeParentType(SMIAttribute smiAttribute){
        // Goes from an attribute to a type, returned as SMIType.
        long attributeParentTypeRef = smiGetAttributeParentType(smiAttribute.getRef());
        SMIType attributeParentType = new SMIType(attributeParentTypeRef);
        return attributeParentType;
    }
    
    private native static long smiGetAttributeParentClass(long attributeRef);
    
    public static SMIClass sdk_smiGetAttributeParentClass(SMIAttribute smiAttribute){
        // Goes from an attribute to a class, returned as SMIClass. Together with
        // sdk_smiGetAttributeParentType, this gives an attribute two separate parent links, each
        // from its own native call.
        long attributeParentClassRef = smiGetAttributeParentClass(smiAttribute.getRef());
        SMIClass attributeParentClass = new SMIClass(attributeParentClassRef);
        return attributeParentClass;
    }
    
    private native static long smiGetFirstUniqueAttribute(long classRef);
    
    public static SMIAttribute sdk_smiGetFirstUniqueAttribute(SMIClass smiClass){
        // Starts the unique-attribute chain of a class, which is separate from the plain attribute
        // walk.
        long firstUniqueAttributeRef = smiGetFirstUniqueAttribute(smiClass.getRef());
        SMIAttribute firstUniqueAttribute = new SMIAttribute(firstUniqueAttributeRef);
        return firstUniqueAttribute;
    }
    
    private native static long smiGetNextUniqueAttribute(long attributeRef);
    
    public static SMIAttribute sdk_smiGetNextUniqueAttribute(SMIAttribute smiAttribute){
        // Gives the successor within the unique-attribute chain, using its own native call rather
        // than smiGetNextAttribute.
        long nextUniqueAttributeRef = smiGetNextUniqueAttribute(smiAttribute.getRef());
        SMIAttribute nextUniqueAttribute = new SMIAttribute(nextUniqueAttributeRef);
        return nextUniqueAttribute;
    }
    
    private native static int smiIsClassScalar(long classRef);
    
    public static int sdk_smiIsClassScalar(SMIClass smiClass){
        // The int answer is returned as given; this class does not turn it into a boolean.
        return smiIsClassScalar(smiClass.getRef());
    }
    
    private native static long smiGetAttributeFirstNamedNumber(long attributeRef);
    
    public static SMINamedNumber sdk_smiGetAttributeFirstNamedNumber(SMIAttribute smiAttribute){
        // Starts the named numbers of an attribute using an attribute-specific native call.
        long firstNamedNumberRef = smiGetAttributeFirstNamedNumber(smiAttribute.getRef());
        SMINamedNumber namedNumber = new SMINamedNumber(firstNamedNumberRef);
        return namedNumber;
    }
    
    private native static long smiGetAttributeNextNamedNumber(long namedNumberRef);
    
    public static SMINamedNumber sdk_smiGetAttributeNextNamedNumber(
            SMINamedNumber smiAttributeNextNamedNumber){
        // Named numbers reached from an attribute continue with this attribute-specific native
        // call. It is separate from sdk_smiGetNextNamedNumber, which serves type-based walks.
        long attributeNextNamedNumberRef =
                smiGetAttributeNextNamedNumber(smiAttributeNextNamedNumber.getRef());
        SMINamedNumber namedNumber = new SMINamedNumber(attributeNextNamedNumberRef);
        return namedNumber;
    }
    
    private native static long smiGetAttributeFirstRange(long attributeRef);
    
    public static SMIRange sdk_smiGetAttributeFirstRange(SMIAttribute smiAttribute){
        // Starts the ranges of an attribute through its own native call, not the type-range one.
        long firstRangeRef = smiGetAttributeFirstRange(smiAttribute.getRef());
        SMIRange firstRange = new SMIRange(firstRangeRef);
        return firstRange;
    }
    
    private native static long smiGetAttributeNextRange(long rangeRef);
    
    public static SMIRange sdk_smiGetAttributeNextRange(SMIRange smiRange){
        // Moves one step along an attribute's ranges, wrapping the successor handle in a new
        // SMIRange.
        long nextRangeRef = smiGetAttributeNextRange(smiRange.getRef());
        SMIRange nextRange = new SMIRange(nextRangeRef);
        return nextRange;
    }
    
    private native static int smiGetAttributeLine(long attributeRef);
    
    public static int sdk_smiGetAttributeLine(SMIAttribute smiAttribute){
        return smiGetAttributeLine(smiAttribute.getRef());
    }
    
    /*
     * Accessing Event Objects.
     */
    
    private native static long smiGetEvent(long classRef, String eventName);
    
    public static SMIEvent sdk_smiGetEvent(SMIClass smiClass, String eventName){
        // Looks up an event by name within a class handle.
        long eventRef = smiGetEvent(smiClass.getRef(), eventName);
        SMIEvent event = new SMIEvent(eventRef);
        return event;
    }

    private native static long smiGetFirstEvent(long classRef);
    
    public static SMIEvent sdk_smiGetFirstEvent(SMIClass smiClass){
        // Starts an event walk on a class; each event returned feeds sdk_smiGetNextEvent.
        long eventRef = smiGetFirstEvent(smiClass.getRef());
        SMIEvent event = new SMIEvent(eventRef);
        return event;
    }
    
    private native static long smiGetNextEvent(long eventRef);
    
    public static SMIEvent sdk_smiGetNextEvent(SMIEvent smiEvent){
        long nextEventRef = smiGetNextEvent(smiEvent.getRef());
        SMIEvent nextEvent = new SMIEvent(nextEventRef);
        return nextEvent;
    }
    
    private native static int smiGetEventLine(long eventRef);
    
    public static int sdk_smiGetEventLine(SMIEvent smiEvent){
        return smiGetEventLine(smiEvent.getRef());
    }
    
    /*
     * Accessing Macro Objects.
     */
    private native static long smiGetMacro(long moduleRef, String macroName);
    
    public static SMIMacro sdk_smiGetMacro(SMIModule module, String macroName){
        // Looks up a macro by name within one module; an unknown name still gives an SMIMacro
        // wrapper.
        long macroRef = smiGetMacro(module.getRef(), macroName);
        SMIMacro macro = new SMIMacro(macroRef);
        return macro;
    }
    
    private native static long smiGetFirstMacro(long moduleRef);
    
    public static SMIMacro sdk_smiGetFirstMacro(SMIModule module){
        long macroRef = smiGetFirstMacro(module.getRef());
        SMIMacro macro = new SMIMacro(macroRef);
        return macro;
    }
    
    private native static long smiGetNextMacro(long macroRef);
    
    public static SMIMacro sdk_smiGetNextMacro(SMIMacro smiMacro){
        // Takes the last macro returned and wraps the successor handle in a new SMIMacro.
        long nextMacroRef = smiGetNextMacro(smiMacro.getRef());
        SMIMacro nextMacro = new SMIMacro(nextMacroRef);
        return nextMacro;
    }
    
    private native static long smiGetMacroModule(long macroRef);
    
    public static SMIModule sdk_smiGetMacroModule(SMIMacro smiMacro){
        // Goes from a macro to a module through the macro's handle.
        long macroModuleRef = smiGetMacroModule(smiMacro.getRef());
        SMIModule macroModule = new SMIModule(macroModuleRef);
        return macroModule;
    }
    
    private native static int smiGetMacroLine(long macroRef);
    
    public static int sdk_smiGetMacroLine(SMIMacro smiMacro){
        return smiGetMacroLine(smiMacro.getRef());
    }
    
    /*
     * Accessing Node Objects.
     */
    private native static long smiGetNode(long moduleRef, String nodeName);
    
    public static SMINode sdk_smiGetNode(SMIModule smiModule, String nodeName){
        // Looks up a node by name inside one module, while sdk_smiGetNodeByOID finds nodes by
        // numeric path instead.
        long nodeRef = smiGetNode(smiModule.getRef(), nodeName);
        SMINode smiNode = new SMINode(nodeRef);
        return smiNode;
    }
    
    private native static long smiGetNodeByOID(int subidLen, int[] subid);
    
    public static SMINode sdk_smiGetNodeByOID(int subidLen, int[] subid){
        // The length is sent alongside the array and is not compared with subid.length here, so it
        // is up to the caller to keep the two matching.
        long nodeRef = smiGetNodeByOID(subidLen, subid);
        SMINode smiNode = new SMINode(nodeRef);
        return smiNode;
    }
    
    public static SMINode sdk_smiGetNodeByOID(String oidPath){
        String oidPathElements[] = oidPath.split("\\.");
        int len = oidPathElements.length;
        int oids[] = new int[len];
        for(int i = 0; i < len; i++){
            // Integer.parseInt throws NumberFormatException on empty text, non-digits or values
            // beyond 2147483647. A leading minus sign is accepted, so "-1" becomes -1.
            oids[i] = Integer.parseInt(oidPathElements[i]);
        }
        // Passes the array's own length, so the count always matches the array on this path.
        return sdk_smiGetNodeByOID(len, oids);
    }
    
    private native static long smiGetFirstNode(long moduleRef, int nodekindmask);
    
    public static SMINode sdk_smiGetFirstNode(SMIModule smiModule,
            SMITypes.SmiNodekind nodekindmask){
        // The node-kind value is turned into its int with getValue() before the native call; a
        // null mask throws NullPointerException.
        long nodeRef = smiGetFirstNode(smiModule.getRef(), nodekindmask.getValue());
        SMINode smiNode = new SMINode(nodeRef);
        return smiNode;
    }
    
    /**
     * Unlike the other natives, this one is public, so code elsewhere can call it with a raw
     * handle and int mask and get back a bare long with no SMINode around it.
     */
    public native static long smiGetNextNode(long nodeRef, int nodekindmask);
    
    public static SMINode sdk_smiGetNextNode(SMINode smiNextNode,
            SMITypes.SmiNodekind nodekindmask){
        // The node passed in is the current position. The mask is sent again on each step, so the
        // caller chooses it per call.
        long nodeRef = smiGetNextNode(smiNextNode.getRef(), nodekindmask.getValue());
        SMINode nextSmiNode = new SMINode(nodeRef);
        return nextSmiNode;
    }
    
    private native static long smiGetParentNode(long nodeRef);
    
    public static SMINode sdk_smiGetParentNode(SMINode smiNode){
        // Returns another SMINode, so repeated calls walk upward one node at a time.
        long parentNodeRef = smiGetParentNode(smiNode.getRef());
        SMINode parentNode = new SMINode(parentNodeRef);
        return parentNode;
    }
    
    private native static long smiGetRelatedNode(long nodeRef);
    
    public static SMINode sdk_smiGetRelatedNode(SMINode smiNode){
        long relatedNodeRef = smiGetRelatedNode(smiNode.getRef());
        SMINode relatedNode = new SMINode(relatedNodeRef);
        return relatedNode;
    }
    
    private native static long smiGetFirstChildNode(long nodeRef);
    
    public static SMINode sdk_smiGetFirstChildNode(SMINode smiNode){
        // Starts a child walk on a parent node; each child returned feeds sdk_smiGetNextChildNode.
        long firstChildNodeRef = smiGetFirstChildNode(smiNode.getRef());
        SMINode smiFirstChildNode = new SMINode(firstChildNodeRef);
        return smiFirstChildNode;
    }
    
    private native static long smiGetNextChildNode(long nodeRef);
    
    public static SMINode sdk_smiGetNextChildNode(SMINode subNode){
        // Takes the last child returned and gives the next child, wrapped in a new SMINode.
        long nextChildNodeRef = smiGetNextChildNode(subNode.getRef());
        SMINode nextChildNode = new SMINode(nextChildNodeRef);
        return nextChildNode;
    }
    
    private native static long smiGetNodeModule(long nodeRef);
    
    public static SMIModule sdk_smiGetNodeModule(SMINode smiNode){
        long moduleRef = smiGetNodeModule(smiNode.getRef());
        SMIModule module = new SMIModule(moduleRef);
        return module;
    }
    
    private native static long smiGetNodeType(long nodeRef);
    
    public static SMIType sdk_smiGetNodeType(SMINode smiNode){
        // Goes from a node to a type through the node's handle.
        long typeRef = smiGetNodeType(smiNode.getRef());
        SMIType smiType = new SMIType(typeRef);
        return smiType;
    }
    
    private native static int smiGetNodeLine(long nodeRef);
    
    public static int sdk_smiGetNodeLine(SMINode smiNode){
        return smiGetNodeLine(smiNode.getRef());
    }
    
    /*
     * Accessing Element Objects.
     */
    private native static long smiGetFirstElement(long nodeRef);
    
    public static SMIElement sdk_smiGetFirstElement(SMINode smiNode){
        // Starts the element walk of a node; each element returned feeds sdk_smiGetNextElement.
        long firstElementRef = smiGetFirstElement(smiNode.getRef());
        SMIElement firstElement = new SMIElement(firstElementRef);
        return firstElement;
    }
    
    private native static long smiGetNextElement(long elementRef);
    
    public static SMIElement sdk_smiGetNextElement(SMIElement smiElement){
        long nextElementRef = smiGetNextElement(smiElement.getRef());
        SMIElement nextElement = new SMIElement(nextElementRef);
        return nextElement;
    }
    
    private native static long smiGetElementNode(long elementRef);
    
    public static SMINode sdk_smiGetElementNode(SMIElement smiElement){
        // Goes from an element back to a node, wrapped in a new SMINode.
        long nodeRef = smiGetElementNode(smiElement.getRef());
        SMINode smiNode = new SMINode(nodeRef);
        return smiNode;
    }
    
    /*
     * Accessing Option Objects.
     */
    
    private native static long smiGetFirstOption(long nodeRef);
    
    public static SMIOption sdk_smiGetFirstOption(SMINode smiNode){
        // Starts the option walk of a node; each option returned feeds sdk_smiGetNextOption.
        long firstOptionRef = smiGetFirstOption(smiNode.getRef());
        SMIOption firstOption = new SMIOption(firstOptionRef);
        return firstOption;
    }
    
    private native static long smiGetNextOption(long optionRef);
    
    public static SMIOption sdk_smiGetNextOption(SMIOption smiOption){
        long nextOptionRef = smiGetNextOption(smiOption.getRef());
        SMIOption nextOption = new SMIOption(nextOptionRef);
        return nextOption;
    }
    
    private native static long smiGetOptionNode(long optionRef);
    
    public static SMINode sdk_smiGetOptionNode(SMIOption smiOption){
        // Goes from an option back to a node through the option's handle.
        long nodeRef = smiGetOptionNode(smiOption.getRef());
        SMINode smiNode = new SMINode(nodeRef);
        return smiNode;
    }
    
    private native static int smiGetOptionLine(long optionRef);
    
    public static int sdk_smiGetOptionLine(SMIOption smiOption){
        return smiGetOptionLine(smiOption.getRef());
    }
    
    /*
     * Accessing Refinement Objects.
     */
    
    private native static long smiGetFirstRefinement(long nodeRef);
    
    public static SMIRefinement sdk_smiGetFirstRefinement(SMINode smiNode){
        // Starts the refinement walk of a node; each refinement returned feeds
        // sdk_smiGetNextRefinement.
        long firstRefinementRef = smiGetFirstRefinement(smiNode.getRef());
        SMIRefinement smiRefinement = new SMIRefinement(firstRefinementRef);
        return smiRefinement;
    }
    
    private native static long smiGetNextRefinement(long refinementRef);
    
    public static SMIRefinement sdk_smiGetNextRefinement(SMIRefinement smiRefinement){
        long refinementRef = smiGetNextRefinement(smiRefinement.getRef());
        SMIRefinement nextSMIRefinement = new SMIRefinement(refinementRef);
        return nextSMIRefinement;
    }
    
    private native static long smiGetRefinementNode(long refinementRef);
    
    public static SMINode sdk_smiGetRefinementNode(SMIRefinement smiRefinement){
        long nodeRef = smiGetRefinementNode(smiRefinement.getRef());
        SMINode smiNode = new SMINode(nodeRef);
        return smiNode;
    }
    
    private native static long smiGetRefinementType(long refinementRef);
    
    public static SMIType sdk_smiGetRefinementType(SMIRefinement smiRefinement){
        // Gives the plain type of a refinement as an SMIType.
        long typeRef = smiGetRefinementType(smiRefinement.getRef());
        SMIType smiType = new SMIType(typeRef);
        return smiType;
    }
    
    private native static long smiGetRefinementWriteType(long refinementRef);
    
    public static SMIType sdk_smiGetRefinementWriteType(SMIRefinement smiRefinement){
        // The write type and the plain type from sdk_smiGetRefinementType come from separate
        // native calls, and each yields its own SMIType.
        long writeTypeRef = smiGetRefinementWriteType(smiRefinement.getRef());
        SMIType smiWriteType = new SMIType(writeTypeRef);
        return smiWriteType;
    }
    
    private native static int smiGetRefinementLine(long refinementRef);
    
    public static int sdk_smiGetRefinementLine(SMIRefinement smiRefinement){
        return smiGetRefinementLine(smiRefinement.getRef());
    }
    
    /*
     * Accessing Uniqueness Objects.
     */
    
    private native static long smiGetFirstUniquenessElement(long nodeRef);
    
    public static SMIElement sdk_smiGetFirstUniquenessElement(SMINode smiNodeIndex){
        // Starts from a node handle and returns an SMIElement, the same wrapper type as
        // sdk_smiGetFirstElement, so type-wise it can be passed to the element wrappers.
        long firstUniquenessElementRef = smiGetFirstUniquenessElement(smiNodeIndex.getRef());
        SMIElement firstUniquenessElement = new SMIElement(firstUniquenessElementRef);
        return firstUniquenessElement;
    }

    private native static String smiRenderOID(int subidLen, int[] subid, int flags);
    
    public static String sdk_smiRenderOID(int subidLen, int[] subid, int flags){
        // Renders a raw numeric path. As with sdk_smiGetNodeByOID, the length travels separately
        // from the array, and the flags int goes through untouched.
        return smiRenderOID(subidLen, subid, flags);
    }
    
    private native static String smiRenderValue(long value, long type, int flags);
    
    public static String sdk_smiRenderValue(SMIValue smiValue, SMIType smiType, int flags){
        // Both value and type are sent as handles; a null for either throws before the native
        // call.
        return smiRenderValue(smiValue.getRef(), smiType.getRef(), flags);
    }
    
    private native static String smiRenderNode(long node, int flags);
    
    public static String sdk_smiRenderNode(SMINode smiNode, int flags){
        // Node rendering passes the node handle and flags as given; the String comes straight from
        // the native side.
        return smiRenderNode(smiNode.getRef(), flags);
    }
    
    private native static String smiRenderType(long node, int flags);
    
    public static String sdk_smiRenderType(SMIType smiType, int flags){
        // Type rendering passes the type handle and flags as given, and returns the native String
        // without change.
        return smiRenderType(smiType.getRef(), flags);
    }
}
