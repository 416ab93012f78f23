/*
 * Defines the string vocabulary for commands and replies sent over a UART link to a gate
 * controller: gate motion, light, learning, sensor, remote, function and firmware phrases, plus
 * reply prefixes and state words. A UARTCommand instance wraps just one such string, given to the
 * constructor and read back through getCommand. The constants are only values, so callers match or
 * build messages by comparing these exact strings.
 */
package tw.selvitro.model.command;

public class UARTCommand {
    public final static int RETRY_TIMES = 3;

    /**
     * These three type codes run 0, 1, 2 and are only int tags.
     */
    public static final int TYPE_DEV = 0;
    public static final int TYPE_PIN = 1;
    public static final int TYPE_UART = 2;
    /**
     * The numbering is zero-based: VERSION_1 is 0 and VERSION_2 is 1, so a stored value of 1 means
     * the second version.
     */
    public static final int VERSION_1 = 0;
    public static final int VERSION_2 = 1;


    /**
     * Status
     */
    public static final String NONE = "";
    /**
     * NAK and ACK end in a space, while the longer ACK forms that follow carry a word after it.
     */
    public static final String NAK = "NAK ";
    public static final String ACK = "ACK ";
    public static final String ACK_READ_STATUS = "ACK STATUS";
    /**
     * This reply string joins its words with underscores, unlike every other ACK string here,
     * which uses spaces.
     */
    public static final String ACK_READ_POSITION = "ACK_READ_POSITION";
    public static final String ACK_READ_LIGHT_STATUS = "ACK LIGHT STATUS";
    public static final String ACK_WRITE_FUNCTION = "ACK FUNCTION";
    public static final String FAIL_RESPONSE = "Fail Response";

    /**
     * read system status
     */
    public final static String READ_SYSTEM_STATUS = "RS";

    /**
     * read system parameter
     */
    public final static String READ_PARAMETER = "RP";

    /**
     * write system parameter
     */
    public final static String WRITE_PARAMETER = "WP";

    /**
     * System related read
     */
    //status
    public final static String READ_STATUS = "READ STATUS";
    public final static String READ_DEVICE_INFO = "READ DEVINFO";

    /**
     * System related action
     */
    //GATE
    public final static String GATE_FULL_OPEN = "FULL OPEN";
    /**
     * GATE_STOP has the same value as LEARN_STOP ("STOP"), so a received "STOP" cannot be told
     * apart by its text alone.
     */
    public final static String GATE_PED_OPEN = "PED OPEN";
    public final static String GATE_RESTORE = "RESTORE";
    public final static String GATE_STOP = "STOP";
    public final static String GATE_PED_CLOSE = "PED CLOSE";
    public final static String GATE_FULL_CLOSE = "FULL CLOSE";
    //Other
    public final static String GATE_DEBUG_DUMP = "DUMP FLASH";
    //LIGHT
    public final static String LIGHT_ON = "LIGHT ON";
    public final static String LIGHT_OFF = "LIGHT OFF";
    public final static String LIGHT_TOGGLE = "LIGHT TOGGLE";
    public final static String READ_LIGHT_STATUS = "READ LIGHT STATUS";
    /**
     * These two hold only the state word, not a full command phrase.
     */
    public final static String LIGHT_STATUS_ON = "ON";
    public final static String LIGHT_STATUS_OFF = "OFF";
    //Gate Status
    public final static String GATE_OPENING = "OPENING";
    /**
     * GATE_CLOSING and GATE_CLOSEING are different strings, so a state compared against only one
     * of them will not match the other.
     */
    public final static String GATE_OPENED = "OPENED";
    public final static String GATE_STOPPED = "STOPPED";
    public final static String GATE_CLOSING = "CLOSING";
    public final static String GATE_CLOSEING = "CLOSEING";
    public final static String GATE_CLOSED = "CLOSED";
    public final static String GATE_PED_OPENING = "PED OPENING";
    public final static String GATE_PED_OPENED = "PED OPENED";
    //Position
    public final static String READ_POSITION = "READ POSITION";
    public final static String LEARN_AUTO = "AUTO LEARN";
    public final static String LEARN_MANUAL = "MANUAL LEARN";
    public final static String LEARN_SYSTEM_TEST = "SYSTEM TEST";
    public final static String LEARN_READ_STATUS = "READ LEARN STATUS";

    /**
     * EXTERNAL and the four RELAY strings are single words with no space, e.g. "RELAY1".
     */
    public final static String GATE_EXTERNAL = "EXTERNAL";
    public final static String GATE_RELAY_1 = "RELAY1";         //RELAY 1
    public final static String GATE_RELAY_2 = "RELAY2";         // RELAY 2
    public final static String GATE_RELAY_3 = "RELAY3";         // RELAY 3
    public final static String GATE_RELAY_4 = "RELAY4";         // RELAY 4

    public final static String READ_FUNCTION = "READ FUNCTION";
    public final static String WRITE_FUNCTION = "WRITE FUNCTION";
    public final static String GATE_FACTORY_DEFAULT = "FACTORY DEFAULT";

    /*Learn*/
    public final static String LEARN_STOP = "STOP";
    /**
     * The minus and plus strings are one character each.
     */
    public final static String LEARN_LIMIT_MINUS = "-";
    public final static String LEARN_LIMIT_PLUS = "+";
    public final static String LEARN_SET_OPEN_LIMIT = "SET OPEN LIMIT";
    public final static String LEARN_SET_CLOSE_LIMIT = "SET CLOSE LIMIT";
    public final static String LEARN_SYSTEM_FAIL = "SYSTEM LEARN FAIL";
    public final static String LEARN_SYSTEM_COMPLETE = "SYSTEM LEARN COMPLETE";

    public final static String SENSOR_ADD = "SENSOR ADD";
    public final static String SENSOR_LIMIT = "SENSOR LIMIT";
    public final static String SENSOR_LEARNING = "SENSOR LEARNING";
    public final static String SENSOR_LEARN_COMPLETE = "SENSOR LEARN COMPLETE";
    public final static String SENSOR_LEARN_FAIL = "SENSOR LEARN FAIL";

    /**
     * Most remote strings use the "RC" prefix, but REMOTE_LEARNING spells out "REMOTE".
     */
    public final static String REMOTE_ADD = "RC ADD";
    public final static String REMOTE_DELETE = "RC DELETE";
    public final static String REMOTE_CONTROL_LIMIT = "RC LIMIT";
    public final static String REMOTE_ERASE = "RC ERASE";
    public final static String REMOTE_LEARNING = "REMOTE LEARNING";
    public final static String REMOTE_FUNCTION_LIST = "RC FUNCTION";

    public final static String READ_SENSOR = "READ SENSOR";
    public final static String READ_SENSOR_LEARN_STATUS = "READ SENSOR LEARN";
    public final static String READ_REMOTE_LEARN_STATUS = "READ REMOTE LEARN";
    /**
     * "SENSOR LEARN" is the leading part of SENSOR_LEARN_COMPLETE and SENSOR_LEARN_FAIL, so a
     * startsWith test on it also matches those replies.
     */
    public final static String SENSOR_LEARN = "SENSOR LEARN";
    public final static String CLEAR_SENSOR_LEARN = "CLEAR SENSOR LEARN";
    public final static String SENSOR_LIST = "SENSOR LIST";
    public final static String SENSOR_DELETE = "SENSOR DELETE";

    public final static String REMOTE_LIST = "RC LIST";
    public final static String REMOTE_LEARN = "REMOTE LEARN";
    /**
     * GATE_REMOTE_LEARN and REMOTE_LEARN hold the same value, and both are leading parts of
     * REMOTE_LEARN_COMPLETE and REMOTE_LEARN_FAIL.
     */
    public final static String GATE_REMOTE_LEARN = "REMOTE LEARN";
    public final static String REMOTE_LEARN_COMPLETE = "REMOTE LEARN COMPLETE";
    public final static String REMOTE_LEARN_FAIL = "REMOTE LEARN FAIL";
    public final static String GATE_REMOTE_CLEAR = "CLEAR REMOTE LEARN";

    public final static String MCU_OTA = "MCU OTA";

    /**
     * Set only in the constructor; the class has no setter, so the command never changes after
     * creation.
     */
    private String mCommand;

    /**
     * The name is stored exactly as passed, null included, and getCommand returns that same
     * reference.
     */
    public UARTCommand(String name) {
        mCommand = name;
    }


    public String getCommand() {
        return this.mCommand;
    }
}
