/*
 * Package-private class with no fields; it has only an empty public constructor.
 */
package tw.selvitro.model.backend;

class ResponseParameterOptionInfo {
    public ResponseParameterOptionInfo() {
    }
}
