package tw.selvitro.model.connection;

/**
 * Objects, e.g., connection implementations, who want to add Gate functionality
 * can implement this interface.
 */
public interface IGateConnection {
    /**
     * Positions run from 0 when fully closed to 100 when fully open.
     */
    int GATE_FULL_OPENED_POSITION = 100;
    int GATE_FULL_CLOSED_POSITION = 0;
    int GATE_POSITION_PRECISION = 5;
}
