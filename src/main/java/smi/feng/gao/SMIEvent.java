/*
 * Wraps a native handle for one event, copying its description, reference, name, declaration kind
 * and status into fields when built from a handle. Public accessors return only those copies, so
 * they keep working after destroy() has zeroed the handle. The declaration code goes through
 * SmiDecl.getEnum, while the status code indexes SmiStatus.values() directly.
 */
package smi.feng.gao;

public class SMIEvent {
    private long peer;

    private String m_description;
    private String m_reference;
    private String m_name;
    private SMITypes.SmiDecl m_decl;
    private SMITypes.SmiStatus m_status;

    /**
     * All five native reads happen here, in field order, each using the handle just stored; a
     * failing read, such as an out-of-range status index, aborts construction.
     */
    public SMIEvent(long peer){
        this.peer = peer;
        this.m_description = getDescription();
        this.m_reference = getReference();
        this.m_name = getName();
        this.m_decl = getDecl();
        this.m_status = getStatus();
    }
    public SMIEvent(){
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
        return eventDescription(peer);
    }
    public String Description(){
        return m_description;
    }

    private String getReference(){
        return eventReference(peer);
    }
    public String Reference(){
        return m_reference;
    }
    private String getName(){
        return eventName(peer);
    }
    public String Name(){
        return m_name;
    }

    private SMITypes.SmiDecl getDecl(){
        return SMITypes.SmiDecl.getEnum(eventDecl(peer));
    }
    public SMITypes.SmiDecl Decl(){
        return m_decl;
    }
    private SMITypes.SmiStatus getStatus(){
        return SMITypes.SmiStatus.values()[eventStatus(peer)];
    }
    public SMITypes.SmiStatus Status(){
        return m_status;
    }
    public long getRef(){
        return peer;
    }
    private native int eventDecl(long peer);
    private native String eventDescription(long peer);
    private native String eventName(long peer);
    private native String eventReference(long peer);
    private native int eventStatus(long peer);
}
