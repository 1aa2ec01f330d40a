/*
 * Describes one range by its lower and upper bound, each read from native code at construction as
 * a long and wrapped in its own SMIValue. MinValue() and MaxValue() return those same two
 * instances on every call.
 */
package smi.feng.gao;

public class SMIRange {
    private long peer;
    private SMIValue m_minValue;
    private SMIValue m_maxValue;
    public SMIRange(long peer){
        this.peer = peer;
        this.m_minValue = getMinValue();
        this.m_maxValue = getMaxValue();
    }
    /**
     * Both bounds stay null.
     */
    public SMIRange(){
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
    private SMIValue getMinValue(){
        return new SMIValue(rangeMinValue(peer));
    }
    public SMIValue MinValue(){
        return m_minValue;
    }

    private SMIValue getMaxValue(){
        return new SMIValue(rangeMaxValue(peer));
    }
    public SMIValue MaxValue(){
        return m_maxValue;
    }

    public long getRef(){
        return this.peer;
    }
    private native long rangeMaxValue(long peer);
    private native long rangeMinValue(long peer);
}
