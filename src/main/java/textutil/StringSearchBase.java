package textutil;

/**
 * Base of the string search helpers.
 */
public abstract class StringSearchBase {
}
