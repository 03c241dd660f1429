package numbers;

/** The callers under this package name get util.NumberParser's parsing (text that is not a number gives the default). */
public final class NumberParser extends util.NumberParser {

    private NumberParser() {
    }
}
