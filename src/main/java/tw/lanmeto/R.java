package tw.lanmeto;

public final class R {
    public static final class string {
    }
}
