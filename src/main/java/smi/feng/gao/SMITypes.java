/*
 * Holds integer constants and enums that give names to the ints exchanged with the native layer.
 * Each enum keeps its code in m_value and returns it through getValue. SMIType and SMIValue turn
 * native ints back into constants in two ways: by ordinal, where codes run from 0 without gaps, or
 * through the getEnum switches of SmiDecl and SmiNodekind, whose codes skip values.
 */
package smi.feng.gao;

public class SMITypes {

    /**
     * Render flags are single bits combined with bitwise OR; for example SMI_RENDER_NUMERIC |
     * SMI_RENDER_NAME gives 0x03, and a flag is tested with (flags & SMI_RENDER_NAME) != 0.
     */
    public static final int SMI_RENDER_NUMERIC              = 0x01;
    public static final int SMI_RENDER_NAME                 = 0x02;
    public static final int SMI_RENDER_QUALIFIED            = 0x04;
    public static final int SMI_RENDER_FORMAT               = 0x08;
    public static final int SMI_RENDER_PRINTABLE            = 0x10;
    public static final int SMI_RENDER_UNKNOWN              = 0x20;
    /**
     * Sets all eight low bits: the six defined flags (together 0x3f) plus two more, so ANDing it
     * with any flag above is nonzero.
     */
    public static final int SMI_RENDER_ALL                  = 0xff;

    /**
     * Codes run 0 to 9 in declaration order, so each constant's ordinal equals its code and
     * values()[code] finds it; nothing in this class maps a code back to SmiAccess.
     */
    public enum SmiAccess {
        SMI_ACCESS_UNKNOWN(0),
        SMI_ACCESS_NOT_IMPLEMENTED(1),
        SMI_ACCESS_NOT_ACCESSIBLE(2),
        SMI_ACCESS_NOTIFY(3),
        SMI_ACCESS_READ_ONLY(4),
        SMI_ACCESS_READ_WRITE(5),
        SMI_ACCESS_INSTALL(6),
        SMI_ACCESS_INSTALL_NOTIFY(7),
        SMI_ACCESS_REPORT_ONLY(8),
        SMI_ACCESS_EVENT_ONLY(9);

        /**
         * The numeric code fixed for each constant; every enum here stores and returns its code
         * the same way.
         */
        private final int m_value;
        SmiAccess(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }
    }

    /**
     * Codes 0 to 12 match declaration order, and SMIType.getBasetype and SMIValue.getBasetype
     * depend on this when they use values()[code]. Inserting or reordering a constant would shift
     * every decoded base type.
     */
    public enum SmiBasetype {
        SMI_BASETYPE_UNKNOWN(0),
        SMI_BASETYPE_INTEGER32(1),
        SMI_BASETYPE_OCTETSTRING(2),
        SMI_BASETYPE_OBJECTIDENTIFIER(3),
        SMI_BASETYPE_UNSIGNED32(4),
        SMI_BASETYPE_INTEGER64(5),
        SMI_BASETYPE_UNSIGNED64(6),
        SMI_BASETYPE_FLOAT32(7),
        SMI_BASETYPE_FLOAT64(8),
        SMI_BASETYPE_FLOAT128(9),
        SMI_BASETYPE_ENUM(10),
        SMI_BASETYPE_BITS(11),
        SMI_BASETYPE_POINTER(12);

        private final int m_value;
        SmiBasetype(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }
    }

    /**
     * Codes are not contiguous: 3 and 20 to 32 are unused and the later block starts at 0x21.
     * Ordinals therefore stop matching codes from SMI_DECL_IMPL_SEQUENCEOF on (ordinal 3, code 4),
     * so decoding has to go through getEnum.
     */
    public enum SmiDecl {
        SMI_DECL_UNKNOWN(0x00),
        SMI_DECL_IMPLICIT_TYPE(0x01),
        SMI_DECL_TYPEASSIGNMENT(0x02),
        SMI_DECL_IMPL_SEQUENCEOF(0x04),
        SMI_DECL_VALUEASSIGNMENT(0x05),
        SMI_DECL_OBJECTTYPE(0x06),
        SMI_DECL_OBJECTIDENTITY(0x07),
        SMI_DECL_MODULEIDENTITY(0x08),
        SMI_DECL_NOTIFICATIONTYPE(0x09),
        SMI_DECL_TRAPTYPE(0x0a),
        SMI_DECL_OBJECTGROUP(0x0b),
        SMI_DECL_NOTIFICATIONGROUP(0x0c),
        SMI_DECL_MODULECOMPLIANCE(0x0d),
        SMI_DECL_AGENTCAPABILITIES(0x0e),
        SMI_DECL_TEXTUALCONVENTION(0x0f),
        SMI_DECL_MACRO(0x10),
        SMI_DECL_COMPL_GROUP(0x11),
        SMI_DECL_COMPL_OBJECT(0x12),
        SMI_DECL_IMPL_OBJECT(0x13),
        SMI_DECL_MODULE(0x21),
        SMI_DECL_EXTENSION(0x22),
        SMI_DECL_TYPEDEF(0x23),
        SMI_DECL_NODE(0x24),
        SMI_DECL_SCALAR(0x25),
        SMI_DECL_TABLE(0x26),
        SMI_DECL_ROW(0x27),
        SMI_DECL_COLUMN(0x28),
        SMI_DECL_NOTIFICATION(0x29),
        SMI_DECL_GROUP(0x2a),
        SMI_DECL_COMPLIANCE(0x2b),
        SMI_DECL_IDENTITY(0x2c),
        SMI_DECL_CLASS(0x2d),
        SMI_DECL_ATTRIBUTE(0x2e),
        SMI_DECL_EVENT(0x2f);

        private final int m_value;
        SmiDecl(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }

        /**
         * Maps a native code to its constant with one case per code, each label being the decimal
         * form of the hex code above (0x2a is 42, SMI_DECL_GROUP). A code with no case, such as 3,
         * 20 or a negative number, leaves value null and null is returned, which SMIType then
         * caches as its Decl.
         */
        public static SmiDecl getEnum(int int_value) {
            SmiDecl value = null;
            switch (int_value) {
                case 0:
                    value = SmiDecl.SMI_DECL_UNKNOWN;
                    break;
                case 1:
                    value = SmiDecl.SMI_DECL_IMPLICIT_TYPE;
                    break;
                case 2:
                    value = SmiDecl.SMI_DECL_TYPEASSIGNMENT;
                    break;
                case 4:
                    value = SmiDecl.SMI_DECL_IMPL_SEQUENCEOF;
                    break;
                case 5:
                    value = SmiDecl.SMI_DECL_VALUEASSIGNMENT;
                    break;
                case 6:
                    value = SmiDecl.SMI_DECL_OBJECTTYPE;
                    break;
                case 7:
                    value = SmiDecl.SMI_DECL_OBJECTIDENTITY;
                    break;
                case 8:
                    value = SmiDecl.SMI_DECL_MODULEIDENTITY;
                    break;
                case 9:
                    value = SmiDecl.SMI_DECL_NOTIFICATIONTYPE;
                    break;
                case 10:
                    value = SmiDecl.SMI_DECL_TRAPTYPE;
                    break;
                case 11:
                    value = SmiDecl.SMI_DECL_OBJECTGROUP;
                    break;
                case 12:
                    value = SmiDecl.SMI_DECL_NOTIFICATIONGROUP;
                    break;
                case 13:
                    value = SmiDecl.SMI_DECL_MODULECOMPLIANCE;
                    break;
                case 14:
                    value = SmiDecl.SMI_DECL_AGENTCAPABILITIES;
                    break;
                case 15:
                    value = SmiDecl.SMI_DECL_TEXTUALCONVENTION;
                    break;
                case 16:
                    value = SmiDecl.SMI_DECL_MACRO;
                    break;
                case 17:
                    value = SmiDecl.SMI_DECL_COMPL_GROUP;
                    break;
                case 18:
                    value = SmiDecl.SMI_DECL_COMPL_OBJECT;
                    break;
                case 19:
                    value = SmiDecl.SMI_DECL_IMPL_OBJECT;
                    break;
                case 33:
                    value = SmiDecl.SMI_DECL_MODULE;
                    break;
                case 34:
                    value = SmiDecl.SMI_DECL_EXTENSION;
                    break;
                case 35:
                    value = SmiDecl.SMI_DECL_TYPEDEF;
                    break;
                case 36:
                    value = SmiDecl.SMI_DECL_NODE;
                    break;
                case 37:
                    value = SmiDecl.SMI_DECL_SCALAR;
                    break;
                case 38:
                    value = SmiDecl.SMI_DECL_TABLE;
                    break;
                case 39:
                    value = SmiDecl.SMI_DECL_ROW;
                    break;
                case 40:
                    value = SmiDecl.SMI_DECL_COLUMN;
                    break;
                case 41:
                    value = SmiDecl.SMI_DECL_NOTIFICATION;
                    break;
                case 42:
                    value = SmiDecl.SMI_DECL_GROUP;
                    break;
                case 43:
                    value = SmiDecl.SMI_DECL_COMPLIANCE;
                    break;
                case 44:
                    value = SmiDecl.SMI_DECL_IDENTITY;
                    break;
                case 45:
                    value = SmiDecl.SMI_DECL_CLASS;
                    break;
                case 46:
                    value = SmiDecl.SMI_DECL_ATTRIBUTE;
                    break;
                case 47:
                    value = SmiDecl.SMI_DECL_EVENT;
                    break;
            }
            return value;
        }
    }

    /**
     * Codes 0 to 5 follow declaration order, so ordinals equal codes.
     */
    public enum SmiIndexkind {
        SMI_INDEX_UNKNOWN(0),
        SMI_INDEX_INDEX(1),
        SMI_INDEX_AUGMENT(2),
        SMI_INDEX_REORDER(3),
        SMI_INDEX_SPARSE(4),
        SMI_INDEX_EXPAND(5);

        private final int m_value;
        SmiIndexkind(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }
    }

    /**
     * Codes 0 to 4 follow declaration order, so ordinals equal codes.
     */
    public enum SmiLanguage {
        SMI_LANGUAGE_UNKNOWN(0),
        SMI_LANGUAGE_SMIV1(1),
        SMI_LANGUAGE_SMIV2(2),
        SMI_LANGUAGE_SMING(3),
        SMI_LANGUAGE_SPPI(4);

        private final int m_value;
        SmiLanguage(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }
    }

    /**
     * Apart from UNKNOWN and ANY, each code is a single bit from 0x0001 to 0x0100, so kinds can be
     * ORed into a mask; ANY is 0xffff, which covers every defined bit.
     */
    public enum SmiNodekind {
        SMI_NODEKIND_UNKNOWN(0x0000),
        SMI_NODEKIND_NODE(0x0001),
        SMI_NODEKIND_SCALAR(0x0002),
        SMI_NODEKIND_TABLE(0x0004),
        SMI_NODEKIND_ROW(0x0008),
        SMI_NODEKIND_COLUMN(0x0010),
        SMI_NODEKIND_NOTIFICATION(0x0020),
        SMI_NODEKIND_GROUP(0x0040),
        SMI_NODEKIND_COMPLIANCE(0x0080),
        SMI_NODEKIND_CAPABILITIES(0x0100),
        SMI_NODEKIND_ANY(0xffff);

        private final int m_value;
        SmiNodekind(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }

        /**
         * Decodes only the eleven exact codes listed. A combined mask such as 3 (NODE | SCALAR) or
         * 0x0180 matches no case and yields null, as does any other unlisted value, while 65535
         * alone returns SMI_NODEKIND_ANY.
         */
        public static SmiNodekind getEnum(int int_value) {
            SmiNodekind value = null;

            switch (int_value) {
                case 0:
                    value = SMI_NODEKIND_UNKNOWN;
                    break;
                case 1:
                    value = SMI_NODEKIND_NODE;
                    break;
                case 2:
                    value = SMI_NODEKIND_SCALAR;
                    break;
                case 4:
                    value = SMI_NODEKIND_TABLE;
                    break;
                case 8:
                    value = SMI_NODEKIND_ROW;
                    break;
                case 16:
                    value = SMI_NODEKIND_COLUMN;
                    break;
                case 32:
                    value = SMI_NODEKIND_NOTIFICATION;
                    break;
                case 64:
                    value = SMI_NODEKIND_GROUP;
                    break;
                case 128:
                    value = SMI_NODEKIND_COMPLIANCE;
                    break;
                case 256:
                    value = SMI_NODEKIND_CAPABILITIES;
                    break;
                case 65535:
                    value = SMI_NODEKIND_ANY;
                    break;
            }
            return value;
        }
    }

    /**
     * Codes 0 to 5 match declaration order, which SMIType.getStatus relies on when it indexes
     * values() with the native int; a code outside 0 to 5 throws there instead of giving a
     * constant.
     */
    public enum SmiStatus {
        SMI_STATUS_UNKNOWN(0),
        SMI_STATUS_CURRENT(1),
        SMI_STATUS_DEPRECATED(2),
        SMI_STATUS_MANDATORY(3),
        SMI_STATUS_OPTIONAL(4),
        SMI_STATUS_OBSOLETE(5);

        private final int m_value;
        SmiStatus(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }
    }
}
