/*
 * Declares an empty public class with no fields or methods.
 */
package galtanix;

public class IndexViewer {
}
