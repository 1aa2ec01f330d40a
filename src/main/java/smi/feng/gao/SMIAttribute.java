/*
 * Wraps a native handle for one attribute and reads all of its properties through native accessors
 * once, in the constructor, caching them in fields. The public capitalised getters only return
 * those cached values, so they never call native code and keep answering after destroy() zeroes
 * the handle. Integer codes from native code become SMITypes enums in two ways: through getEnum
 * for the declaration, and by indexing values() for basetype, status and access. The no-argument
 * constructor makes no native calls, so every cached field stays null and getRef() returns 0.
 */
package smi.feng.gao;

public class SMIAttribute {
    private long peer;

    private String m_description;
    private String m_reference;
    private String m_name;
    private SMITypes.SmiDecl m_decl;
    private SMITypes.SmiStatus m_status;
    private String m_format;
    private String m_units;
    private SMITypes.SmiBasetype m_basetype;
    private SMITypes.SmiAccess m_access;
    private SMIValue m_value;

    /**
     * peer must be assigned before the getters run, since each one passes it to native code; the
     * remaining calls do not depend on one another.
     */
    public SMIAttribute(long peer){
        this.peer = peer;
        this.m_description = getDescription();
        this.m_reference = getReference();
        this.m_name = getName();
        this.m_decl = getDecl();
        this.m_status = getStatus();
        this.m_format = getFormat();
        this.m_units = getUnits();
        this.m_basetype = getBasetype();
        this.m_access = getAccess();
        this.m_value = getValue();

    }
    public SMIAttribute(){
        this.peer = 0;
    }

    @Override
    protected void finalize(){
        destroy();
    }
    /**
     * Only clears the stored handle. Cached fields keep their values, so Name() and the others
     * still answer after this call while getRef() returns 0. It is synchronized because it runs
     * both from finalize() and from direct calls.
     */
    public synchronized void destroy(){
        if(peer != 0){
            peer = 0;
        }
    }

    private String getDescription(){
        return attributeDescription(peer);
    }
    public String Description(){
        return m_description;
    }

    private String getReference(){
        return attributeReference(peer);
    }
    public String Reference(){
        return m_reference;
    }

    private String getName(){
        return attributeName(peer);
    }
    public String Name(){
        return m_name;
    }

    private String getFormat(){
        return attributeFormat(peer);
    }
    public String Format(){
        return m_format;
    }

    private String getUnits() {
        return attributeUnits(peer);
    }
    public String Units(){
        return m_units;
    }

    private SMITypes.SmiDecl getDecl(){
        return SMITypes.SmiDecl.getEnum(attributeDecl(peer));
    }
    public SMITypes.SmiDecl Decl(){
        return m_decl;
    }

    private SMITypes.SmiBasetype getBasetype(){
        // The native code must return an index within SmiBasetype.values(); for example 3 selects
        // the fourth constant in declaration order, and a negative or too large value throws
        // ArrayIndexOutOfBoundsException during construction.
        return SMITypes.SmiBasetype.values()[attributeBasetype(peer)];
    }
    public SMITypes.SmiBasetype Basetype(){
        return m_basetype;
    }

    private SMITypes.SmiStatus getStatus(){
        return SMITypes.SmiStatus.values()[attributeStatus(peer)];
    }
    public SMITypes.SmiStatus Status(){
        return m_status;
    }

    private SMITypes.SmiAccess getAccess(){
        return SMITypes.SmiAccess.values()[attributeAccess(peer)];
    }
    public SMITypes.SmiAccess Access(){
        return m_access;
    }

    private SMIValue getValue(){
        // Wraps the long returned by native code in a new SMIValue; that one instance is created
        // at construction and returned by every Value() call.
        return new SMIValue(attributeValue(peer));
    }
    public SMIValue Value(){
        return m_value;
    }

    /**
     * Returns the current handle, which is 0 after destroy() or for an instance built with no
     * handle.
     */
    public long getRef(){
        return peer;
    }

    private native int attributeAccess(long peer);
    private native int attributeBasetype(long peer);
    private native int attributeDecl(long peer);
    private native String attributeDescription(long peer);
    private native String attributeFormat(long peer);
    private native String attributeName(long peer);
    private native String attributeReference(long peer);
    private native int attributeStatus(long peer);
    private native String attributeUnits(long peer);
    private native long attributeValue(long peer);
}
