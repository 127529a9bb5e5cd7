package syvilor.flea;

/**
 * Outcome of a flea action, shown to the player. The code names a specific refusal (empty when
 * there is none).
 */
public record FleaResult(boolean success, String message, String code) {

    public static FleaResult ok(String message) {
        return new FleaResult(true, message, "");
    }

    public static FleaResult fail(String message) {
        return new FleaResult(false, message, "");
    }
}
