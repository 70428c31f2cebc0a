package app.bridge;

public final class AlgorithmPair {
    public final Object first; public final Object second;
    public AlgorithmPair(Object first, Object second) { this.first = first; this.second = second; }
}
