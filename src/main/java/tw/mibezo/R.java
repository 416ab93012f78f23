package tw.mibezo;

public final class R {
}
