/*
 * Declares an empty package-private class that has no fields or methods.
 */
package geodesy2;

class EmptyHolder {
}
