package tw.selvitro.model.backend;

/**
 * Marks the backend replies that carry a device's uuid type.
 */
public interface IBackendUuidType {
}
