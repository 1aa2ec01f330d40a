/*
 * Holds a refinement's description and access, fetched through native calls when constructed from
 * a handle, and returns the cached copies afterwards.
 */
package smi.feng.gao;

public class SMIRefinement {
    private long peer;

    private String m_description;
    private SMITypes.SmiAccess m_access;

    public SMIRefinement(long peer){
        this.peer = peer;
        this.m_description = getDescription();
        this.m_access = getAccess();
    }
    public SMIRefinement () {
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
       return refinementDescription(peer);
    }
    public String Description(){
        return  m_description;
    }

    private SMITypes.SmiAccess getAccess(){
        // The native access code indexes SmiAccess.values() directly; an out-of-range code throws
        // ArrayIndexOutOfBoundsException and construction fails.
        return  SMITypes.SmiAccess.values()[refinementAccess(peer)];
    }
    public SMITypes.SmiAccess Access(){
        return  m_access;
    }
    public long getRef(){
        return  peer;
    }
    private native int refinementAccess(long peer);
    private native String refinementDescription(long peer);

}
