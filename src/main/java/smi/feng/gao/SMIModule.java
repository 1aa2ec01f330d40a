/*
 * Represents one module by a native handle and reads its name, file path, organization, contact
 * info, description, reference, language and conformance value through native accessors once, at
 * construction. The public getters return the stored copies, so no native call happens after the
 * constructor and results stay the same even after destroy(). Language is mapped from a native
 * integer by indexing SmiLanguage.values(), while conformance is kept as the raw int. A module
 * built with the no-argument constructor has null strings, a null language, conformance 0 and
 * handle 0.
 */
package smi.feng.gao;

public class SMIModule {
    private long peer;

    private String m_name;
    private String m_path;
    private String m_organization;
    private String m_contactinfo;
    private String m_description;
    private String m_reference;
    private SMITypes.SmiLanguage m_language;
    private int m_conformance;

    public SMIModule(long peer){
        this.peer = peer;
        this.m_name = getName();
        this.m_path = getPath();
        this.m_organization = getOrganization();
        this.m_contactinfo = getContactInfo();
        this.m_description = getDescription();
        this.m_reference = getReference();
        this.m_language = getLanguage();
        this.m_conformance = getConformance();
    }
    public SMIModule(){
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
        return moduleName(peer);
    }
    public String Name(){
        return m_name;
    }
    private String getPath(){
        return modulePath(peer);
    }
    public String Path(){
        return m_path;
    }
    private String getOrganization(){
        return moduleOrganization(peer);
    }
    public String Organization(){
        return m_organization;
    }
    private String getContactInfo(){
        return moduleContactInfo(peer);
    }
    public String ContactInfo(){
        return m_contactinfo;
    }
    private String getDescription(){
        return moduleDescription(peer);
    }
    public String Description(){
        return m_description;
    }
    private String getReference(){
        return moduleReference(peer);
    }
    public String Reference(){
        return m_reference;
    }
    private SMITypes.SmiLanguage getLanguage(){
        // The code is treated as an ordinal, so 1 gives the second SmiLanguage constant; a value
        // outside 0 to values().length-1 throws ArrayIndexOutOfBoundsException and the constructor
        // fails.
        int language = moduleLanguage(peer);
        return SMITypes.SmiLanguage.values()[language];
    }
    public SMITypes.SmiLanguage Language(){
        return  m_language;
    }
    private int getConformance(){
        return moduleConformance(peer);
    }
    /**
     * Raw integer from native code, not converted to any enum.
     */
    public int Conformance(){
        return m_conformance;
    }
    public long getRef(){
        return peer;
    }
    private native int moduleConformance(long peer);
    private native String moduleContactInfo(long peer);
    private native String moduleDescription(long peer);
    private native int moduleLanguage(long peer);
    private native String moduleName(long peer);
    private native String moduleOrganization(long peer);
    private native String modulePath(long peer);
    private native String moduleReference(long peer);
}
