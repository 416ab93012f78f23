/*
 * Marker interface that declares no members.
 */
package tw.selvitro.model.connection;

public interface INetConnection {
}
