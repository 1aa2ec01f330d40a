/*
 * Captures, for one import handle, the module name and the imported name through two native calls
 * in the constructor, then serves them from fields. destroy() and finalize() only zero the handle,
 * so Module() and Name() keep returning the captured strings.
 */
package smi.feng.gao;

public class SMIImport {
    private long peer;
    private String m_module;
    private String m_name;

    public SMIImport(long peer){
        this.peer = peer;
        this.m_module = getModule();
        this.m_name = getName();
    }
    public SMIImport(){
        this.peer= 0L;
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

    private String getModule(){
        return importModule(peer);
    }
    public String Module(){
        return  m_module;
    }
    private  String getName(){
        return importName(peer);
    }
    public String Name(){
        return m_name;
    }
    public long getRef(){
        return peer;
    }
    private native String importModule(long peer);
    private native String importName(long peer);
}
