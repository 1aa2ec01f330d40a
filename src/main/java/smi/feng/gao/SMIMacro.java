/*
 * Wraps a native handle for one macro and snapshots its description, reference, ABNF text, name,
 * declaration and status into fields in the constructor. Getters return the snapshot without
 * further native calls. destroy() just zeroes the handle, which getRef() then reports.
 */
package smi.feng.gao;

public class SMIMacro {
    private long peer;

    private String m_description;
    private String m_reference;
    private String m_abnf;
    private String m_name;
    private SMITypes.SmiDecl m_decl;
    private SMITypes.SmiStatus m_status;

    /**
     * Each native read passes the handle stored on the first line, so that assignment has to stay
     * ahead of them.
     */
    public SMIMacro(long peer){
        this.peer = peer;
        this.m_description = getDescription();
        this.m_reference = getReference();
        this.m_abnf = getAbnf();
        this.m_name = getName();
        this.m_decl = getDecl();
        this.m_status = getStatus();
    }
    public SMIMacro(){
        this.peer = 0;
    }

    @Override
    protected void finalize(){
        destroy();
    }
    public synchronized void destroy(){
        if(peer != 0){
            peer = 0;
        }
    }

    private String getDescription(){
        return macroDescription(peer);
    }
    public String Description(){
        return m_description;
    }

    private String getReference(){
        return macroReference(peer);
    }
    public String Reference(){
        return m_reference;
    }

    private String getAbnf() { return macroAbnf(peer); }
    public String Abnf(){
        return m_abnf;
    }

    private String getName(){
        return macroName(peer);
    }
    public String Name(){
        return m_name;
    }

    private SMITypes.SmiDecl getDecl(){
        return SMITypes.SmiDecl.getEnum(macroDecl(peer));
    }
    public SMITypes.SmiDecl Decl(){
        return m_decl;
    }
    /**
     * An out-of-range native status code throws ArrayIndexOutOfBoundsException here, and because
     * this runs last in the constructor, the values already read are lost with the unfinished
     * object.
     */
    private SMITypes.SmiStatus getStatus(){
        return SMITypes.SmiStatus.values()[macroStatus(peer)];
    }
    public SMITypes.SmiStatus Status(){
        return m_status;
    }
    public long getRef(){
        return peer;
    }
    private native String macroAbnf(long peer);
    private native int macroDecl(long peer);
    private native String macroDescription(long peer);
    private native String macroName(long peer);
    private native String macroReference(long peer);
    private native int macroStatus(long peer);

}
