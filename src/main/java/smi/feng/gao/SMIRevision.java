/*
 * Captures one revision's date, as a raw long, and its description from native code when built
 * from a handle, and serves both from fields afterwards.
 */
package smi.feng.gao;

public class SMIRevision {
    private long peer;
    private long m_date;
    private String m_description;
    public SMIRevision(long peer) {
        this.peer = peer;
        this.m_date = getDate();
        this.m_description = getDescription();
    }
    public SMIRevision() {
        this.peer = 0L;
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

    private long getDate() {
        return revisionDate(peer);
    }
    /**
     * Returned exactly as native code supplied it, without conversion to any date type.
     */
    public long Date() {
        return m_date;
    }

    private String getDescription() {
        return revisionDescription(peer);
    }
    public String Description() {
        return m_description;
    }

    public long getRef(){
        return peer;
    }
    private native long revisionDate(long peer);
    private native String revisionDescription(long peer);
}
