/*
 * Declares an empty package-private class with no members.
 */
package geodesy2;

class Placeholder {
}
