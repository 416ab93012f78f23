package tw.evvedor;

public final class BuildConfig {
    public static final Integer buildVersion = 1;
    public static final Boolean debugEnabled = true;

    public static final Boolean flagCopy1 = debugEnabled;
    public static final Boolean flagCopy2 = flagCopy1;
    public static final Boolean flagCopy3 = flagCopy2;
    public static final Boolean flagCopy4 = flagCopy3;
    public static final Boolean flagCopy5 = flagCopy4;
    public static final Boolean flagCopy6 = flagCopy5;
    public static final Boolean flagCopy7 = flagCopy6;
    public static final Boolean flagCopy8 = flagCopy7;
}
