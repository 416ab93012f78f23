package tw.selvitro;

public final class R {
}
