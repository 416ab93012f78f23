package tw.solbelio;

public final class R {

    public static final class string {

    }
}
