/*
 * Keeps a native handle passed in at construction and exposes it through getRef(); destroy(), also
 * run from finalize(), resets it to 0.
 */
package smi.feng.gao;

public class SMIElement {
    private long peer;
    public SMIElement(long peer){
        this.peer = peer;
    }
    public SMIElement(){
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

    private byte getDummy(){
        return elementDummy(peer);
    }
    public long getRef(){
        return this.peer;
    }
    private native byte elementDummy(long peer);
    /**
     * Always returns 0; the handle is not read.
     */
    public byte Dummy(){
        return 0;
    };
}
