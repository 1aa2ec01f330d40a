/*
 * Pairs a name with a value for one named number, both read through native calls when constructed
 * from a handle; the value's long is wrapped in a new SMIValue. Name() and Value() return these
 * cached results.
 */
package smi.feng.gao;

public class SMINamedNumber {
    private long peer;
    private String m_name;
    private SMIValue m_value;
    public SMINamedNumber(long peer){
        this.peer = peer;
        this.m_name = getName();
        this.m_value = getValue();
    }
    /**
     * Name and value stay null here.
     */
    public SMINamedNumber(){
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
    private String getName(){
        return namedNumberName(peer);
    }
    public String Name(){
        return m_name;
    }
    private SMIValue getValue(){
        return new SMIValue(namedNumberValue(peer));
    }
    public SMIValue Value(){
        return m_value;
    }
    public long getRef(){
        return peer;
    }
    private native String namedNumberName(long peer);
    private native long namedNumberValue(long peer);
}
