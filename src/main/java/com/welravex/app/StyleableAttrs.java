package com.welravex.app;

/** The attribute arrays the widgets read by index; attrs.xml names each index. */
public final class StyleableAttrs {
    public static final int[] CircleProgressView = R.styleable.CircleProgressView;
    public static final int[] ColumnProgressView = R.styleable.ColumnProgressView;
    public static final int[] ColumnRingView = R.styleable.ColumnRingView;
    public static final int[] ColumnHistogramView = R.styleable.ColumnHistogramView;
    public static final int[] PolylineView = R.styleable.PolylineView;
    public static final int[] SleepChartView = R.styleable.SleepChartView;
    public static final int[] LChartView = R.styleable.LChartView;
    public static final int[] RoundAnimationView = R.styleable.RoundAnimationView;
    public static final int[] ProgressButton = R.styleable.ProgressButton;
    public static final int[] layout_loading = R.styleable.layout_loading;

    private StyleableAttrs() {
    }
}
