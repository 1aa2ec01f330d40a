/*
 * snmpsdkjni: the natives of snmp.feng.gao.SnmpAPIs over net-snmp. Every result goes to the handler
 * that SnmpAPIs.SNMPSetDataHandler registered, as SNMPNotifications documents its types.
 */
#include <jni.h>
#include <net-snmp/net-snmp-config.h>
#include <net-snmp/net-snmp-includes.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/select.h>
#include <unistd.h>

#define API(ret, name) JNIEXPORT ret JNICALL Java_snmp_feng_gao_SnmpAPIs_##name

static jclass s_apis;
static jfieldID s_handlerField;
static jmethodID s_notify;
static pthread_mutex_t s_initLock = PTHREAD_MUTEX_INITIALIZER;
static int s_inited = 0;
static long s_timeout = SNMP_DEFAULT_TIMEOUT;
static int s_retries = SNMP_DEFAULT_RETRIES;
static volatile int s_trapStop = 0;
static volatile int s_trapActive = 0;

static const oid snmpTrapOID[] = {1, 3, 6, 1, 6, 3, 1, 1, 4, 1, 0};
static const oid snmpTraps[] = {1, 3, 6, 1, 6, 3, 1, 1, 5};

/* Classes are looked up here, with the class loader of the app that loads this library. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    s_apis = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "snmp/feng/gao/SnmpAPIs"));
    s_handlerField = (*env)->GetStaticFieldID(env, s_apis, "onReceivedData", "Lsnmp/feng/gao/SNMPNotifications;");
    jclass handler = (*env)->FindClass(env, "snmp/feng/gao/SNMPNotifications");
    s_notify = (*env)->GetMethodID(env, handler, "notificationHandler", "(ILjava/lang/String;)V");
    return JNI_VERSION_1_6;
}

static void notify(JNIEnv *env, int type, const char *data)
{
    jobject handler = (*env)->GetStaticObjectField(env, s_apis, s_handlerField);
    if (!handler) return;
    jstring text = NULL;
    if (data) {
        /* one char per byte: agents may send bytes that are no UTF-8 */
        jsize len = (jsize) strlen(data);
        jchar *chars = malloc((len + 1) * sizeof(jchar));
        for (jsize i = 0; i < len; i++) chars[i] = (unsigned char) data[i];
        text = (*env)->NewString(env, chars, len);
        free(chars);
    }
    (*env)->CallVoidMethod(env, handler, s_notify, type, text);
    /* the trap loop runs for long: free what each call made */
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, handler);
}

static void ensureInit(void)
{
    pthread_mutex_lock(&s_initLock);
    if (!s_inited) {
        /* no config files and no MIB modules: values are printed with numeric OIDs */
        netsnmp_ds_set_boolean(NETSNMP_DS_LIBRARY_ID, NETSNMP_DS_LIB_DONT_READ_CONFIGS, 1);
        setenv("MIBS", "", 1);
        netsnmp_ds_set_int(NETSNMP_DS_LIBRARY_ID, NETSNMP_DS_LIB_OID_OUTPUT_FORMAT, NETSNMP_OID_OUTPUT_NUMERIC);
        init_snmp("snmpsdkjni");
        s_inited = 1;
    }
    pthread_mutex_unlock(&s_initLock);
}

/* A growing text, one line per value. */
typedef struct { char *s; size_t len; } Text;

static void append(Text *t, const char *line)
{
    size_t n = strlen(line);
    t->s = realloc(t->s, t->len + n + 2);
    if (t->len) t->s[t->len++] = '\n';
    memcpy(t->s + t->len, line, n + 1);
    t->len += n;
}

static void *openSession(JNIEnv *env, jint version, jstring agent, jstring community, Text *error)
{
    ensureInit();
    netsnmp_session session;
    snmp_sess_init(&session);
    const char *peer = (*env)->GetStringUTFChars(env, agent, NULL);
    const char *comm = (*env)->GetStringUTFChars(env, community, NULL);
    session.version = (version == 0) ? SNMP_VERSION_1 : SNMP_VERSION_2c;
    session.peername = (char *) peer;
    session.community = (u_char *) comm;
    session.community_len = strlen(comm);
    session.timeout = s_timeout;
    session.retries = s_retries;
    void *sess = snmp_sess_open(&session);
    if (!sess) {
        char *msg = NULL;
        snmp_error(&session, NULL, NULL, &msg);
        append(error, msg ? msg : "Cannot open a session");
        free(msg);
    }
    (*env)->ReleaseStringUTFChars(env, agent, peer);
    (*env)->ReleaseStringUTFChars(env, community, comm);
    return sess;
}

/* Sends one request for name; on success the response stays in *response, else the failure is in error. */
static int request(void *sess, int command, oid *name, size_t len, netsnmp_pdu **response, Text *error)
{
    netsnmp_pdu *pdu = snmp_pdu_create(command);
    if (command == SNMP_MSG_GETBULK) {
        pdu->non_repeaters = 0;
        pdu->max_repetitions = 10;
    }
    snmp_add_null_var(pdu, name, len);
    *response = NULL;
    int status = snmp_sess_synch_response(sess, pdu, response);
    if (status == STAT_SUCCESS && (*response)->errstat == SNMP_ERR_NOERROR) return 1;
    char line[256];
    if (status == STAT_SUCCESS) {
        snprintf(line, sizeof line, "Error in packet: %s", snmp_errstring((*response)->errstat));
    } else if (status == STAT_TIMEOUT) {
        snprintf(line, sizeof line, "Timeout: No Response from %s", snmp_sess_session(sess)->peername);
    } else {
        char *msg = NULL;
        snmp_sess_error(sess, NULL, NULL, &msg);
        snprintf(line, sizeof line, "%s", msg ? msg : "Request failed");
        free(msg);
    }
    append(error, line);
    if (*response) snmp_free_pdu(*response);
    *response = NULL;
    return 0;
}

static void printVar(netsnmp_variable_list *var, char *line, size_t size)
{
    snprint_variable(line, size, var->name, var->name_length, var);
}

static int parseOid(JNIEnv *env, jstring objectID, oid *name, size_t *len, Text *error)
{
    const char *text = (*env)->GetStringUTFChars(env, objectID, NULL);
    *len = MAX_OID_LEN;
    int ok = read_objid(text, name, len) != 0;
    if (!ok) {
        char line[256];
        snprintf(line, sizeof line, "Unknown object identifier: %s", text);
        append(error, line);
    }
    (*env)->ReleaseStringUTFChars(env, objectID, text);
    return ok;
}

/* get (GET) and get-bulk (GETBULK): every value of the response, one type -1 call. */
static void single(JNIEnv *env, int command, jint version, jstring agent, jstring community, jstring objectID)
{
    Text text = {NULL, 0};
    oid name[MAX_OID_LEN];
    size_t len;
    netsnmp_pdu *response;
    char line[4096];
    void *sess = NULL;
    if (parseOid(env, objectID, name, &len, &text) && (sess = openSession(env, version, agent, community, &text))
            && request(sess, command, name, len, &response, &text)) {
        for (netsnmp_variable_list *var = response->variables; var; var = var->next_variable) {
            printVar(var, line, sizeof line);
            append(&text, line);
        }
        snmp_free_pdu(response);
    }
    if (sess) snmp_sess_close(sess);
    notify(env, -1, text.s ? text.s : "");
    free(text.s);
}

/*
 * GETNEXT from objectID while the names stay under it (all of them, or only the first when once);
 * each value goes to text, or as a type 1 call when text is NULL. Returns the number of values.
 */
static int walk(JNIEnv *env, void *sess, oid *root, size_t rootLen, int once, Text *text, Text *error)
{
    oid name[MAX_OID_LEN];
    size_t len = rootLen;
    netsnmp_pdu *response;
    char line[4096];
    int count = 0, more = 1;
    memcpy(name, root, rootLen * sizeof(oid));
    while (more && request(sess, SNMP_MSG_GETNEXT, name, len, &response, error)) {
        netsnmp_variable_list *var = response->variables;
        if (!var || var->type == SNMP_ENDOFMIBVIEW || var->type == SNMP_NOSUCHOBJECT
                || var->type == SNMP_NOSUCHINSTANCE
                || (!once && (var->name_length < rootLen || memcmp(root, var->name, rootLen * sizeof(oid)) != 0))
                || snmp_oid_compare(name, len, var->name, var->name_length) >= 0) {
            more = 0;
        } else {
            printVar(var, line, sizeof line);
            if (text) append(text, line); else notify(env, 1, line);
            count++;
            memcpy(name, var->name, var->name_length * sizeof(oid));
            len = var->name_length;
            more = !once;
        }
        snmp_free_pdu(response);
    }
    return count;
}

/* get-next and table: 0 at the start, 1 for each value (or the failure), 2 at the end. */
static void stepwise(JNIEnv *env, int once, jint version, jstring agent, jstring community, jstring objectID)
{
    Text error = {NULL, 0};
    oid name[MAX_OID_LEN];
    size_t len;
    void *sess = NULL;
    notify(env, 0, NULL);
    if (parseOid(env, objectID, name, &len, &error) && (sess = openSession(env, version, agent, community, &error))) {
        walk(env, sess, name, len, once, NULL, &error);
    }
    if (error.s) notify(env, 1, error.s);
    if (sess) snmp_sess_close(sess);
    notify(env, 2, NULL);
    free(error.s);
}

API(void, snmpGet)(JNIEnv *env, jclass c, jint version, jstring agent, jstring community, jstring objectID)
{
    single(env, SNMP_MSG_GET, version, agent, community, objectID);
}

API(void, snmpGetBulk)(JNIEnv *env, jclass c, jint version, jstring agent, jstring community, jstring objectID)
{
    single(env, SNMP_MSG_GETBULK, version, agent, community, objectID);
}

API(void, snmpGetNext)(JNIEnv *env, jclass c, jint version, jstring agent, jstring community, jstring objectID)
{
    stepwise(env, 1, version, agent, community, objectID);
}

API(void, snmpGetTable)(JNIEnv *env, jclass c, jint version, jstring agent, jstring community, jstring objectID)
{
    stepwise(env, 0, version, agent, community, objectID);
}

/* walk: every value under objectID in one type -1 call, or the failure. */
API(void, snmpWalk)(JNIEnv *env, jclass c, jint version, jstring agent, jstring community, jstring objectID)
{
    Text text = {NULL, 0}, error = {NULL, 0};
    oid name[MAX_OID_LEN];
    size_t len;
    void *sess = NULL;
    if (parseOid(env, objectID, name, &len, &error) && (sess = openSession(env, version, agent, community, &error))
            && walk(env, sess, name, len, 0, &text, &error) == 0 && !error.s) {
        append(&error, "No values found under this object");
    }
    if (sess) snmp_sess_close(sess);
    notify(env, -1, text.s ? text.s : (error.s ? error.s : ""));
    free(text.s);
    free(error.s);
}

/* Sets objectID to value of the net-snmp type letter datatype: 0 on success. */
API(jint, snmpSet)(JNIEnv *env, jclass c, jint version, jstring agent, jstring community, jstring value,
        jstring objectID, jstring datatype)
{
    Text error = {NULL, 0};
    oid name[MAX_OID_LEN];
    size_t len;
    void *sess = NULL;
    int result = -1;
    if (parseOid(env, objectID, name, &len, &error) && (sess = openSession(env, version, agent, community, &error))) {
        const char *v = (*env)->GetStringUTFChars(env, value, NULL);
        const char *t = (*env)->GetStringUTFChars(env, datatype, NULL);
        netsnmp_pdu *pdu = snmp_pdu_create(SNMP_MSG_SET), *response = NULL;
        if (snmp_add_var(pdu, name, len, t[0], v) == 0) {
            int status = snmp_sess_synch_response(sess, pdu, &response);
            result = (status != STAT_SUCCESS) ? -1 : (int) response->errstat;
            if (response) snmp_free_pdu(response);
        } else {
            snmp_free_pdu(pdu);
        }
        (*env)->ReleaseStringUTFChars(env, value, v);
        (*env)->ReleaseStringUTFChars(env, datatype, t);
        snmp_sess_close(sess);
    }
    free(error.s);
    return result;
}

typedef struct { JNIEnv *env; netsnmp_transport *transport; } TrapContext;

/* Each trap becomes "agent<>notificationOID", the OID in its SNMPv2 form. */
static int trapReceived(int op, netsnmp_session *session, int reqid, netsnmp_pdu *pdu, void *magic)
{
    TrapContext *ctx = magic;
    oid trapOid[MAX_OID_LEN];
    size_t trapLen = 0;
    if (op != NETSNMP_CALLBACK_OP_RECEIVED_MESSAGE) return 1;
    if (pdu->command == SNMP_MSG_TRAP) {
        if (pdu->trap_type == SNMP_TRAP_ENTERPRISESPECIFIC && pdu->enterprise_length + 2 <= MAX_OID_LEN) {
            memcpy(trapOid, pdu->enterprise, pdu->enterprise_length * sizeof(oid));
            trapLen = pdu->enterprise_length;
            trapOid[trapLen++] = 0;
            trapOid[trapLen++] = pdu->specific_type;
        } else {
            memcpy(trapOid, snmpTraps, sizeof snmpTraps);
            trapLen = OID_LENGTH(snmpTraps);
            trapOid[trapLen++] = pdu->trap_type + 1;
        }
    } else if (pdu->command == SNMP_MSG_TRAP2 || pdu->command == SNMP_MSG_INFORM) {
        for (netsnmp_variable_list *var = pdu->variables; var; var = var->next_variable) {
            if (snmp_oid_compare(var->name, var->name_length, snmpTrapOID, OID_LENGTH(snmpTrapOID)) == 0
                    && var->type == ASN_OBJECT_ID) {
                trapLen = var->val_len / sizeof(oid);
                memcpy(trapOid, var->val.objid, var->val_len);
            }
        }
    }
    if (trapLen == 0) return 1;

    char data[1024], agent[256] = "unknown";
    char *from = ctx->transport->f_fmtaddr
            ? ctx->transport->f_fmtaddr(ctx->transport, pdu->transport_data, pdu->transport_data_length) : NULL;
    char *open = from ? strchr(from, '[') : NULL, *close = open ? strchr(open, ']') : NULL;
    if (open && close) snprintf(agent, sizeof agent, "%.*s", (int) (close - open - 1), open + 1);
    free(from);
    size_t n = snprintf(data, sizeof data, "%s<>", agent);
    for (size_t i = 0; i < trapLen && n < sizeof data; i++) {
        n += snprintf(data + n, sizeof data - n, i ? ".%lu" : "%lu", (unsigned long) trapOid[i]);
    }
    notify(ctx->env, 5, data);
    return 1;
}

/*
 * Port "0" stops a running receiver. Another port starts one there: type 3, then a type 5 call per
 * trap on this thread until it is stopped, then type 4. Non-zero when the port cannot be opened.
 */
API(jint, snmpTrap)(JNIEnv *env, jclass c, jint version, jstring agent, jstring community, jstring port)
{
    const char *p = (*env)->GetStringUTFChars(env, port, NULL);
    char spec[64];
    snprintf(spec, sizeof spec, "udp:%s", p);
    int stop = strcmp(p, "0") == 0;
    (*env)->ReleaseStringUTFChars(env, port, p);
    if (stop) {
        s_trapStop = 1;
        for (int i = 0; i < 500 && s_trapActive; i++) usleep(10000);
        return 0;
    }

    ensureInit();
    netsnmp_transport *transport = netsnmp_transport_open_server("snmptrap", spec);
    if (!transport) return -1;
    TrapContext ctx = {env, transport};
    netsnmp_session session;
    snmp_sess_init(&session);
    session.callback = trapReceived;
    session.callback_magic = &ctx;
    session.isAuthoritative = SNMP_SESS_UNKNOWNAUTH;
    void *sess = snmp_sess_add(&session, transport, NULL, NULL);
    if (!sess) return -1;

    s_trapStop = 0;
    s_trapActive = 1;
    notify(env, 3, NULL);
    while (!s_trapStop) {
        fd_set fds;
        int numfds = 0, block = 0;
        struct timeval timeout = {0, 100000};
        FD_ZERO(&fds);
        snmp_sess_select_info(sess, &numfds, &fds, &timeout, &block);
        timeout.tv_sec = 0;
        timeout.tv_usec = 100000;
        if (select(numfds, &fds, NULL, NULL, &timeout) > 0) snmp_sess_read(sess, &fds);
    }
    snmp_sess_close(sess);
    notify(env, 4, NULL);
    s_trapActive = 0;
    return 0;
}

/* Timeout in milliseconds and retries for the requests that follow; 0 keeps net-snmp's default. */
API(void, snmpInitGlobal)(JNIEnv *env, jclass c, jint timeoutMs, jint retries)
{
    ensureInit();
    s_timeout = (timeoutMs > 0) ? timeoutMs * 1000L : SNMP_DEFAULT_TIMEOUT;
    s_retries = (retries > 0) ? retries : SNMP_DEFAULT_RETRIES;
}
