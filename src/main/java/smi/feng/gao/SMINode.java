/*
 * Wraps a native handle for one node and, when built from a handle, reads fifteen properties
 * through native accessors in the constructor and caches them: texts, integer flags, the object
 * identifier with its length, a value and five enum-typed kinds. Every public getter only returns
 * the cached copy, so results reflect the node at construction time and survive destroy(). Enum
 * codes are converted in two ways: declaration and node kind through getEnum, and access, status
 * and index kind by indexing values(). The value arrives from native code as a byte array rather
 * than a long.
 */
package smi.feng.gao;

public class SMINode {
    private long peer;

    private String m_name;
    private String m_format;
    private String m_units;
    private String m_description;
    private String m_reference;
    private int m_implied;
    private int m_create;
    private int m_oidlen;
    private int[] m_oid;
    private SMIValue m_value;
    private SMITypes.SmiDecl m_decl;
    private SMITypes.SmiAccess m_access;
    private SMITypes.SmiStatus m_status;
    private SMITypes.SmiIndexkind  m_indexkind;
    private SMITypes.SmiNodekind m_nodekind;

    /**
     * The handle must be stored first because every following getter passes it to native code; if
     * any enum conversion throws, the node is never built.
     */
    public SMINode(long peer){
        this.peer = peer;
        this.m_name = getName();
        this.m_format = getFormat();
        this.m_units = getUnits();
        this.m_description = getDescription();
        this.m_reference = getReference();
        this.m_implied = getImplied();
        this.m_create = getCreate();
        // Length and array come from two separate native calls and are stored as given, without
        // comparing m_oidlen to the array's length.
        this.m_oidlen = getOidlen();
        this.m_oid = getOid();
        this.m_value = getValue();
        this.m_decl = getDecl();
        this.m_access = getAccess();
        this.m_status = getStatus();
        this.m_indexkind = getIndexkind();
        this.m_nodekind = getNodekind();
    }

    public SMINode(){
        this.peer = 0;
    }

    @Override
    protected void finalize(){
        destroy();
    }

    public synchronized void destroy(){
        if(peer != 0){
            this.peer = 0;
        }
    }
    private String getName(){
        return nodeName(peer);
    }
    public String Name(){
        return m_name;
    }

    private String getFormat(){
        return nodeFormat(peer);
    }
    public String Format(){
        return m_format;
    }
    private String getDescription(){
        return nodeDescription(peer);
    }
    public String Description(){
        return m_description;
    }
    private String getReference(){
        return nodeReference(peer);
    }
    public String Reference(){
        return  m_reference;
    }
    private String getUnits(){
        return nodeUnits(peer);
    }
    public String Units(){
        return m_units;
    }

    private int getImplied(){
        return nodeImplied(peer);
    }
    /**
     * Raw integer as returned by native code; it is not converted to a boolean.
     */
    public int Implied(){
        return  m_implied;
    }
    private int getCreate(){
        return nodeCreate(peer);
    }
    public int Create(){
        return  m_create;
    }
    private int getOidlen(){
        return nodeOidlen(peer);
    }
    public int Oidlen(){
        return  m_oidlen;
    }
    private int [] getOid(){
        return nodeOid(peer);
    }
    /**
     * Returns the cached array itself rather than a copy, so a caller that changes its elements
     * changes what later Oid() calls return.
     */
    public int[] Oid(){
        return  m_oid;
    }
    private SMIValue getValue(){
        // The byte array from native code is passed whole to SMIValue, which decides how to read
        // it.
        byte[] value = nodeValue(peer);
        return new SMIValue(value);
    }
    public SMIValue Value(){
        return m_value;
    }

    private SMITypes.SmiDecl getDecl(){
        return SMITypes.SmiDecl.getEnum(nodeDecl(peer));
    }
    public SMITypes.SmiDecl Decl(){
        return  m_decl;
    }
    private SMITypes.SmiAccess getAccess(){
        // access is an ordinal into SmiAccess.values(); for example 2 gives the third constant,
        // and a value outside the array throws ArrayIndexOutOfBoundsException.
        int access = nodeAccess(peer);
        return SMITypes.SmiAccess.values()[access];
    }
    public SMITypes.SmiAccess Access(){
        return m_access;
    }

    private SMITypes.SmiStatus getStatus(){
        int status = nodeStatus(peer);
        return SMITypes.SmiStatus.values()[status];
    }
    public SMITypes.SmiStatus Status(){
        return  m_status;
    }
    private SMITypes.SmiIndexkind getIndexkind(){
        int indexkind = nodeIndexkind(peer);
        return SMITypes.SmiIndexkind.values()[indexkind];
    }
    public SMITypes.SmiIndexkind Indexkind(){
        return  m_indexkind;
    }
    private SMITypes.SmiNodekind getNodekind(){
        int nodekind = nodeKind(peer);
        return SMITypes.SmiNodekind.getEnum(nodekind);
    }
    public SMITypes.SmiNodekind NodeKind(){
        return  m_nodekind;
    }
    /**
     * Returns 0 after destroy() or for an instance built without a handle.
     */
    public long getRef(){
        return  peer;
    }

    private native int nodeAccess(long peer);
    private native int nodeCreate(long peer);
    private native int nodeDecl(long peer);
    private native String nodeDescription(long peer);
    private native String nodeFormat(long peer);
    private native int nodeImplied(long peer);
    private native int nodeIndexkind(long peer);
    private native int nodeKind(long peer);
    private native String nodeName(long peer);
    private native int[] nodeOid(long peer);
    private native int nodeOidlen(long peer);
    private native String nodeReference(long peer);
    private native int nodeStatus(long peer);
    private native String nodeUnits(long peer);
    private native byte[] nodeValue(long peer);

}
