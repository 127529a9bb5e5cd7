package syvilor.network.grenade;

/**
 * The grenade steps a client asks for: take it in hand, pull the pin, throw it far (overhand) or
 * near (underhand), or put it away. Sent as an ordinal, so new constants go at the end.
 */
public enum GrenadeCookAction {
    DRAW,
    ARM,
    THROW_FAR,
    THROW_NEAR,
    CANCEL
}
