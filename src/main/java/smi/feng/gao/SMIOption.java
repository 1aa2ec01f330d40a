/*
 * Stores the description of one option, read once through a native call when constructed from a
 * handle; Description() returns that cached string even after destroy() resets the handle to 0.
 */
package smi.feng.gao;

public class SMIOption {
    private long peer;
    private String m_description;

    public SMIOption(long peer){
        this.peer = peer;
        this.m_description = getDescription();
    }
    public SMIOption(){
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

    private String getDescription(){
        return optionDescription(peer);
    }
    public String Description(){
        return m_description;
    }
    public long getRef(){
        return peer;
    }
    private native String optionDescription(long peer);
}
