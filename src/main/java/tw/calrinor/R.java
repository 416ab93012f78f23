package tw.calrinor;

public final class R {
    public R() {
    }
}
