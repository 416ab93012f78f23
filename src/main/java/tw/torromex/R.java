package tw.torromex;

public final class R {}
