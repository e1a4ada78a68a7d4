/*
 * Declares a public class in this package with no members.
 */
package app.media.library;

public class EmptyPlaceholder {
}
