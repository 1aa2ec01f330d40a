/*
 * Wraps a native handle kept in peer and, as soon as the handle is given, copies each attribute of
 * the type it points at into a Java field through the private native getters. The public accessors
 * only return those cached fields, so they keep working after destroy clears the handle. The
 * nested value is read the same way into its own SMIValue.
 */
package smi.feng.gao;

public class SMIType {

    private long peer;

    public SMIType(long peer) {
        this.peer = peer;
        // Each field is filled from the handle here, once, so later native-side changes are not
        // seen by the accessors.
        m_description = getDescription();
        m_reference = getReference();
        m_name = getName();
        m_decl = getDecl();
        m_status = getStatus();
        m_format = getFormat();
        m_units = getUnits();
        m_basetype = getBasetype();
        m_value = getValue();
    }

    /**
     * Leaves peer at 0 and every cached field null, so each accessor returns null.
     */
    public SMIType() {
        peer = 0;
    }

    @Override
    protected void finalize() {
        destroy();
    }

    /**
     * Only resets peer to 0 so getRef returns 0; no native call is made and the cached fields
     * stay.
     */
    public synchronized void destroy() {
        if (peer != 0) {
            peer = 0;
        }
    }

    private String m_description;
    private String m_reference;
    private String m_name;
    private SMITypes.SmiDecl m_decl;
    private SMITypes.SmiStatus m_status;
    private String m_format;
    private String m_units;
    private SMITypes.SmiBasetype m_basetype;
    private SMIValue m_value;

    private String getDescription() {
        return typeDescription(peer);
    }

    public String Description() {
        return m_description;
    }

    private String getReference() {
        return typeReference(peer);
    }

    public String Reference() {
        return m_reference;
    }

    private String getName() {
        return typeName(peer);
    }

    public String Name() {
        return m_name;
    }

    private String getFormat() {
        return typeFormat(peer);
    }

    public String Format() {
        return m_format;
    }

    private String getUnits() {
        return typeUnits(peer);
    }

    public String Units() {
        return m_units;
    }

    private SMITypes.SmiDecl getDecl() {
        return SMITypes.SmiDecl.getEnum(typeDecl(peer));
    }

    public SMITypes.SmiDecl Decl() {
        return m_decl;
    }

    private SMITypes.SmiBasetype getBasetype() {
        // Indexing values() by the native int works because SmiBasetype codes 0 to 12 follow
        // declaration order (SmiStatus likewise for 0 to 5); an int outside that range throws
        // ArrayIndexOutOfBoundsException.
        return SMITypes.SmiBasetype.values()[typeBasetype(peer)];
    }

    public SMITypes.SmiBasetype Basetype() {
        return m_basetype;
    }

    private SMITypes.SmiStatus getStatus() {
        return SMITypes.SmiStatus.values()[typeStatus(peer)];
    }

    public SMITypes.SmiStatus Status() {
        return m_status;
    }

    private SMIValue getValue() {
        return new SMIValue(typeValue(peer));
    }

    public SMIValue Value() {
        return m_value;
    }

    public long getRef() {
        return peer;
    }

    private native String typeDescription(long peer);
    private native String typeReference(long peer);
    private native String typeName(long peer);
    private native int typeDecl(long peer);
    private native int typeStatus(long peer);
    private native String typeFormat(long peer);
    private native String typeUnits(long peer);
    private native int typeBasetype(long peer);
    private native long typeValue(long peer);
}
