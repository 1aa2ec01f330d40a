/*
 * smisdkjni: the natives of smi.feng.gao over libsmi. Every handle is a libsmi pointer passed as a
 * long; a handle of 0 reads as null, 0 or an empty result.
 */
#include <jni.h>
#include <smi.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define P(ref) ((void *)(intptr_t)(ref))
#define R(ptr) ((jlong)(intptr_t)(ptr))
#define API(ret, name) JNIEXPORT ret JNICALL Java_smi_feng_gao_SMIAPIs_##name
#define CLS(cls, ret, name) JNIEXPORT ret JNICALL Java_smi_feng_gao_##cls##_##name

static JavaVM *s_vm;
static jclass s_apis;
static jfieldID s_handlerField;
static jmethodID s_handlerMethod;

/* libsmi's texts are bytes, often Latin-1: each byte becomes one char. */
static jstring str(JNIEnv *env, const char *s)
{
    if (!s) return NULL;
    jsize len = (jsize) strlen(s);
    jchar *chars = malloc((len + 1) * sizeof(jchar));
    for (jsize i = 0; i < len; i++) chars[i] = (unsigned char) s[i];
    jstring result = (*env)->NewString(env, chars, len);
    free(chars);
    return result;
}

/* Converts and frees a string that libsmi allocated for the caller. */
static jstring ownedStr(JNIEnv *env, char *s)
{
    jstring result = str(env, s);
    smiFree(s);
    return result;
}

static char *utf(JNIEnv *env, jstring s)
{
    if (!s) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* Copies at most len sub-identifiers of a Java int[] into a new array. */
static SmiSubid *subids(JNIEnv *env, jintArray array, jint *len)
{
    if (!array) return NULL;
    jsize size = (*env)->GetArrayLength(env, array);
    if (*len > size) *len = size;
    if (*len < 0) *len = 0;
    SmiSubid *oid = malloc((*len + 1) * sizeof(SmiSubid));
    (*env)->GetIntArrayRegion(env, array, 0, *len, (jint *) oid);
    return oid;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    s_vm = vm;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    s_apis = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "smi/feng/gao/SMIAPIs"));
    s_handlerField = (*env)->GetStaticFieldID(env, s_apis, "s_smiErrorHandler", "Lsmi/feng/gao/SMIErrorHandler;");
    jclass handler = (*env)->FindClass(env, "smi/feng/gao/SMIErrorHandler");
    s_handlerMethod = (*env)->GetMethodID(env, handler, "sdk_smiErrorHandler",
            "(Ljava/lang/String;IILjava/lang/String;Ljava/lang/String;)V");
    return JNI_VERSION_1_6;
}

/* Hands each libsmi report to SMIAPIs.s_smiErrorHandler. */
static void errorHandler(char *path, int line, int severity, char *msg, char *tag)
{
    JNIEnv *env;
    if ((*s_vm)->GetEnv(s_vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return;
    jobject handler = (*env)->GetStaticObjectField(env, s_apis, s_handlerField);
    if (!handler) return;
    jstring jpath = str(env, path), jmsg = str(env, msg), jtag = str(env, tag);
    (*env)->CallVoidMethod(env, handler, s_handlerMethod, jpath, line, severity, jmsg, jtag);
    /* a module may report many errors within one load: free what each report made */
    (*env)->DeleteLocalRef(env, jpath);
    (*env)->DeleteLocalRef(env, jmsg);
    (*env)->DeleteLocalRef(env, jtag);
    (*env)->DeleteLocalRef(env, handler);
}

/* Handle in, handle out; handle in, int out. */
#define H2H(f) API(jlong, f)(JNIEnv *env, jclass c, jlong ref) { return ref ? R(f(P(ref))) : 0; }
#define H2I(f) API(jint, f)(JNIEnv *env, jclass c, jlong ref) { return ref ? f(P(ref)) : 0; }
/* Lookup by name in a module (or class); libsmi searches all modules for a 0 module. */
#define BYNAME(f) API(jlong, f)(JNIEnv *env, jclass c, jlong ref, jstring name) { \
        if (!name) return 0; \
        char *n = utf(env, name); jlong r = R(f(P(ref), n)); free(n); return r; }

/* Fields of the handle classes. */
#define FSTR(cls, name, T, field) CLS(cls, jstring, name)(JNIEnv *env, jobject o, jlong p) \
        { return p ? str(env, ((T *) P(p))->field) : NULL; }
#define FINT(cls, name, T, field) CLS(cls, jint, name)(JNIEnv *env, jobject o, jlong p) \
        { return p ? (jint) ((T *) P(p))->field : 0; }
#define FREF(cls, name, T, field) CLS(cls, jlong, name)(JNIEnv *env, jobject o, jlong p) \
        { return p ? R(&((T *) P(p))->field) : 0; }

/* Initialisation: an existing handle is dropped first, so that init really starts anew. */
API(jint, smiInit)(JNIEnv *env, jclass c, jstring tag)
{
    char *t = utf(env, tag);
    smiExit();
    jint r = smiInit(t);
    free(t);
    return r;
}

API(void, smiExit)(JNIEnv *env, jclass c) { smiExit(); }

API(jstring, smiLoadModule)(JNIEnv *env, jclass c, jstring module)
{
    if (!module) return NULL;
    char *m = utf(env, module);
    jstring r = str(env, smiLoadModule(m));
    free(m);
    return r;
}

API(jint, smiIsLoaded)(JNIEnv *env, jclass c, jstring module)
{
    if (!module) return 0;
    char *m = utf(env, module);
    jint r = smiIsLoaded(m);
    free(m);
    return r;
}

API(jstring, smiGetPath)(JNIEnv *env, jclass c) { return ownedStr(env, smiGetPath()); }

API(jint, smiSetPath)(JNIEnv *env, jclass c, jstring path)
{
    char *p = utf(env, path);
    jint r = smiSetPath(p);
    free(p);
    return r;
}

API(void, smiSetErrorLevel)(JNIEnv *env, jclass c, jint level) { smiSetErrorLevel(level); }
API(jint, smiGetFlags)(JNIEnv *env, jclass c) { return smiGetFlags(); }
API(void, smiSetFlags)(JNIEnv *env, jclass c, jint flags) { smiSetFlags(flags); }

API(jint, smiReadConfig)(JNIEnv *env, jclass c, jstring filename, jstring tag)
{
    if (!filename) return -1;
    char *f = utf(env, filename), *t = utf(env, tag);
    jint r = smiReadConfig(f, t);
    free(f);
    free(t);
    return r;
}

API(void, smiSetErrorHandler)(JNIEnv *env, jclass c) { smiSetErrorHandler(errorHandler); }

API(void, smiSetSeverity)(JNIEnv *env, jclass c, jstring pattern, jint severity)
{
    if (!pattern) return;
    char *p = utf(env, pattern);
    smiSetSeverity(p, severity);
    free(p);
}

/* Modules and imports. */
API(jlong, smiGetModule)(JNIEnv *env, jclass c, jstring module)
{
    if (!module) return 0;
    char *m = utf(env, module);
    jlong r = R(smiGetModule(m));
    free(m);
    return r;
}

API(jlong, smiGetFirstModule)(JNIEnv *env, jclass c) { return R(smiGetFirstModule()); }
H2H(smiGetNextModule)
H2H(smiGetModuleIdentityNode)
H2H(smiGetFirstImport)
H2H(smiGetNextImport)

API(jint, smiIsImported)(JNIEnv *env, jclass c, jlong module, jlong imported, jstring name)
{
    if (!module || !imported || !name) return 0;
    char *n = utf(env, name);
    jint r = smiIsImported(P(module), P(imported), n);
    free(n);
    return r;
}

/* Revisions, identities, types, ranges, named numbers. */
H2H(smiGetFirstRevision)
H2H(smiGetNextRevision)
H2I(smiGetRevisionLine)
H2H(smiGetFirstIdentity)
H2H(smiGetNextIdentity)
H2H(smiGetParentIdentity)
H2I(smiGetIdentityLine)
H2H(smiGetIdentityModule)
BYNAME(smiGetIdentity)
BYNAME(smiGetType)
H2H(smiGetFirstType)
H2H(smiGetNextType)
H2H(smiGetParentType)
H2H(smiGetTypeModule)
H2I(smiGetTypeLine)
H2H(smiGetFirstRange)
H2H(smiGetNextRange)

API(jint, smiGetMinMaxRange)(JNIEnv *env, jclass c, jlong type, jlong min, jlong max)
{
    return (type && min && max) ? smiGetMinMaxRange(P(type), P(min), P(max)) : -1;
}

H2H(smiGetFirstNamedNumber)
H2H(smiGetNextNamedNumber)

/* Classes, attributes, events and macros (SMIng). */
H2H(smiGetFirstClass)
H2H(smiGetNextClass)
H2H(smiGetParentClass)
H2H(smiGetClassModule)
BYNAME(smiGetClass)
H2I(smiGetClassLine)
BYNAME(smiGetAttribute)
H2H(smiGetFirstAttribute)
H2H(smiGetNextAttribute)
H2H(smiGetAttributeParentType)
H2H(smiGetAttributeParentClass)
H2H(smiGetFirstUniqueAttribute)
H2H(smiGetNextUniqueAttribute)
H2I(smiIsClassScalar)
H2H(smiGetAttributeFirstNamedNumber)
H2H(smiGetAttributeNextNamedNumber)
H2H(smiGetAttributeFirstRange)
H2H(smiGetAttributeNextRange)
H2I(smiGetAttributeLine)

/* libsmi declares smiGetEvent but does not export it: the class's events are searched by name. */
API(jlong, smiGetEvent)(JNIEnv *env, jclass c, jlong ref, jstring name)
{
    if (!ref || !name) return 0;
    char *n = utf(env, name);
    SmiEvent *event = smiGetFirstEvent(P(ref));
    while (event && strcmp(event->name, n) != 0) event = smiGetNextEvent(event);
    free(n);
    return R(event);
}

H2H(smiGetFirstEvent)
H2H(smiGetNextEvent)
H2I(smiGetEventLine)
BYNAME(smiGetMacro)
H2H(smiGetFirstMacro)
H2H(smiGetNextMacro)
H2H(smiGetMacroModule)
H2I(smiGetMacroLine)

/* Nodes: the name may also be a numeric OID. */
BYNAME(smiGetNode)

API(jlong, smiGetNodeByOID)(JNIEnv *env, jclass c, jint len, jintArray subid)
{
    SmiSubid *oid = subids(env, subid, &len);
    if (!oid) return 0;
    jlong r = R(smiGetNodeByOID(len, oid));
    free(oid);
    return r;
}

API(jlong, smiGetFirstNode)(JNIEnv *env, jclass c, jlong module, jint kind)
{
    return module ? R(smiGetFirstNode(P(module), kind)) : 0;
}

API(jlong, smiGetNextNode)(JNIEnv *env, jclass c, jlong node, jint kind)
{
    return node ? R(smiGetNextNode(P(node), kind)) : 0;
}

H2H(smiGetParentNode)
H2H(smiGetRelatedNode)
H2H(smiGetFirstChildNode)
H2H(smiGetNextChildNode)
H2H(smiGetNodeModule)
H2H(smiGetNodeType)
H2I(smiGetNodeLine)
H2H(smiGetFirstElement)
H2H(smiGetNextElement)
H2H(smiGetElementNode)
H2H(smiGetFirstOption)
H2H(smiGetNextOption)
H2H(smiGetOptionNode)
H2I(smiGetOptionLine)
H2H(smiGetFirstRefinement)
H2H(smiGetNextRefinement)
H2H(smiGetRefinementNode)
H2H(smiGetRefinementType)
H2H(smiGetRefinementWriteType)
H2I(smiGetRefinementLine)
H2H(smiGetFirstUniquenessElement)

/* Rendering. */
API(jstring, smiRenderOID)(JNIEnv *env, jclass c, jint len, jintArray subid, jint flags)
{
    SmiSubid *oid = subids(env, subid, &len);
    if (!oid) return NULL;
    jstring r = ownedStr(env, smiRenderOID(len, oid, flags));
    free(oid);
    return r;
}

API(jstring, smiRenderValue)(JNIEnv *env, jclass c, jlong value, jlong type, jint flags)
{
    return value ? ownedStr(env, smiRenderValue(P(value), P(type), flags)) : NULL;
}

API(jstring, smiRenderNode)(JNIEnv *env, jclass c, jlong node, jint flags)
{
    return node ? ownedStr(env, smiRenderNode(P(node), flags)) : NULL;
}

API(jstring, smiRenderType)(JNIEnv *env, jclass c, jlong type, jint flags)
{
    return type ? ownedStr(env, smiRenderType(P(type), flags)) : NULL;
}

/* SMINode */
FINT(SMINode, nodeAccess, SmiNode, access)
FINT(SMINode, nodeCreate, SmiNode, create)
FINT(SMINode, nodeDecl, SmiNode, decl)
FSTR(SMINode, nodeDescription, SmiNode, description)
FSTR(SMINode, nodeFormat, SmiNode, format)
FINT(SMINode, nodeImplied, SmiNode, implied)
FINT(SMINode, nodeIndexkind, SmiNode, indexkind)
FINT(SMINode, nodeKind, SmiNode, nodekind)
FSTR(SMINode, nodeName, SmiNode, name)
FINT(SMINode, nodeOidlen, SmiNode, oidlen)
FSTR(SMINode, nodeReference, SmiNode, reference)
FINT(SMINode, nodeStatus, SmiNode, status)
FSTR(SMINode, nodeUnits, SmiNode, units)

CLS(SMINode, jintArray, nodeOid)(JNIEnv *env, jobject o, jlong p)
{
    if (!p) return NULL;
    SmiNode *node = P(p);
    jintArray oid = (*env)->NewIntArray(env, node->oidlen);
    (*env)->SetIntArrayRegion(env, oid, 0, node->oidlen, (jint *) node->oid);
    return oid;
}

/* Big-endian base type and length, then the 8 bytes of the value as they lie in memory. */
CLS(SMINode, jbyteArray, nodeValue)(JNIEnv *env, jobject o, jlong p)
{
    if (!p) return NULL;
    SmiValue *value = &((SmiNode *) P(p))->value;
    unsigned char bytes[16] = {0};
    uint32_t basetype = value->basetype, len = value->len;
    for (int i = 0; i < 4; i++) {
        bytes[i] = basetype >> (24 - 8 * i);
        bytes[4 + i] = len >> (24 - 8 * i);
    }
    memcpy(bytes + 8, &value->value, 8);
    jbyteArray result = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, result, 0, 16, (jbyte *) bytes);
    return result;
}

/* SMIModule */
FINT(SMIModule, moduleConformance, SmiModule, conformance)
FSTR(SMIModule, moduleContactInfo, SmiModule, contactinfo)
FSTR(SMIModule, moduleDescription, SmiModule, description)
FINT(SMIModule, moduleLanguage, SmiModule, language)
FSTR(SMIModule, moduleName, SmiModule, name)
FSTR(SMIModule, moduleOrganization, SmiModule, organization)
FSTR(SMIModule, modulePath, SmiModule, path)
FSTR(SMIModule, moduleReference, SmiModule, reference)

/* SMIType */
FSTR(SMIType, typeDescription, SmiType, description)
FSTR(SMIType, typeReference, SmiType, reference)
FSTR(SMIType, typeName, SmiType, name)
FINT(SMIType, typeDecl, SmiType, decl)
FINT(SMIType, typeStatus, SmiType, status)
FSTR(SMIType, typeFormat, SmiType, format)
FSTR(SMIType, typeUnits, SmiType, units)
FINT(SMIType, typeBasetype, SmiType, basetype)
FREF(SMIType, typeValue, SmiType, value)

/* SMIValue */
FINT(SMIValue, valueBasetype, SmiValue, basetype)
FINT(SMIValue, valueLen, SmiValue, len)

CLS(SMIValue, jbyteArray, valueValue)(JNIEnv *env, jobject o, jlong p)
{
    if (!p) return NULL;
    jbyteArray result = (*env)->NewByteArray(env, 8);
    (*env)->SetByteArrayRegion(env, result, 0, 8, (jbyte *) &((SmiValue *) P(p))->value);
    return result;
}

/* SMIImport, SMIElement, SMIRevision, SMIOption, SMIRefinement */
FSTR(SMIImport, importModule, SmiImport, module)
FSTR(SMIImport, importName, SmiImport, name)

CLS(SMIElement, jbyte, elementDummy)(JNIEnv *env, jobject o, jlong p) { return 0; }

CLS(SMIRevision, jlong, revisionDate)(JNIEnv *env, jobject o, jlong p)
{
    return p ? (jlong) ((SmiRevision *) P(p))->date : 0;
}

FSTR(SMIRevision, revisionDescription, SmiRevision, description)
FSTR(SMIOption, optionDescription, SmiOption, description)
FINT(SMIRefinement, refinementAccess, SmiRefinement, access)
FSTR(SMIRefinement, refinementDescription, SmiRefinement, description)

/* SMIRange, SMINamedNumber */
FREF(SMIRange, rangeMinValue, SmiRange, minValue)
FREF(SMIRange, rangeMaxValue, SmiRange, maxValue)
FSTR(SMINamedNumber, namedNumberName, SmiNamedNumber, name)
FREF(SMINamedNumber, namedNumberValue, SmiNamedNumber, value)

/* SMIIdentity, SMIClass, SMIEvent, SMIMacro */
#define DECLARED(cls, prefix, T) \
    FINT(cls, prefix##Decl, T, decl) \
    FSTR(cls, prefix##Description, T, description) \
    FSTR(cls, prefix##Name, T, name) \
    FSTR(cls, prefix##Reference, T, reference) \
    FINT(cls, prefix##Status, T, status)

DECLARED(SMIIdentity, identity, SmiIdentity)
DECLARED(SMIClass, class, SmiClass)
DECLARED(SMIEvent, event, SmiEvent)
DECLARED(SMIMacro, macro, SmiMacro)
FSTR(SMIMacro, macroAbnf, SmiMacro, abnf)

/* SMIAttribute */
FINT(SMIAttribute, attributeAccess, SmiAttribute, access)
FINT(SMIAttribute, attributeBasetype, SmiAttribute, basetype)
FINT(SMIAttribute, attributeDecl, SmiAttribute, decl)
FSTR(SMIAttribute, attributeDescription, SmiAttribute, description)
FSTR(SMIAttribute, attributeFormat, SmiAttribute, format)
FSTR(SMIAttribute, attributeName, SmiAttribute, name)
FSTR(SMIAttribute, attributeReference, SmiAttribute, reference)
FINT(SMIAttribute, attributeStatus, SmiAttribute, status)
FSTR(SMIAttribute, attributeUnits, SmiAttribute, units)
FREF(SMIAttribute, attributeValue, SmiAttribute, value)
